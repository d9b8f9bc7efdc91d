/*
 * Protects a serialized key management store with envelope encryption: a fresh AES-GCM-256 root
 * master key (RMK) encrypts the store locally, and an Azure Key Vault key wraps the RMK with
 * RSA-OAEP-256. encryptStore generates the RMK and its UUID, resolves the vault key's full
 * identifier, wraps the RMK remotely, then encrypts locally and packs all four values into an
 * AzureKeyVaultEnvelope. fetchSerializedStoreFromConfig reverses this by unwrapping the RMK and
 * then decrypting the store. Each remote call goes through withTimeout on a shared cached thread
 * pool, and each stage records an attempt audit event before it and a success event after it.
 */
package com.vallalor.keymanagement.store.encryption;

import com.azure.security.keyvault.keys.KeyClient;
import com.azure.security.keyvault.keys.KeyClientBuilder;
import com.azure.security.keyvault.keys.cryptography.CryptographyClient;
import com.azure.security.keyvault.keys.cryptography.CryptographyClientBuilder;
import com.azure.security.keyvault.keys.cryptography.models.KeyWrapAlgorithm;
import com.azure.security.keyvault.keys.cryptography.models.UnwrapResult;
import com.azure.security.keyvault.keys.cryptography.models.WrapResult;
import com.azure.security.keyvault.keys.models.KeyVaultKey;
import com.google.common.annotations.VisibleForTesting;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.crypto.keys.CryptoMetaData;
import com.vallalor.crypto.service.BasicCryptoService;
import com.vallalor.crypto.util.SecretKeyGenerator;
import com.vallalor.keymanagement.audit.AuditEventBus;
import com.vallalor.keymanagement.audit.AuditableEvent;
import com.vallalor.keymanagement.audit.AuditableEventType;
import com.vallalor.keymanagement.azure.AzureCredentialBuilder;
import com.vallalor.keymanagement.azure.AzureKeyVaultExceptionTranslator;
import com.vallalor.keymanagement.config.KmsConfig;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AzureKeyVaultEnvelopeAccessor implements IEncryptedKeyManagementStoreAccessor
{
    /**
     * Shared by wrap and unwrap, so envelopes wrapped under this algorithm can only be unwrapped
     * here while it stays the same.
     */
    public static final KeyWrapAlgorithm KEY_WRAP_ALGORITHM = KeyWrapAlgorithm.RSA_OAEP_256;
    /**
     * One bus for all instances; every audit event from this class goes through it.
     */
    private static final AuditEventBus AUDIT_EVENT_BUS = new AuditEventBus();
    /**
     * The value of kms.azure.key_vault is substituted for the placeholder to form the vault URL
     * passed to KeyClientBuilder.
     */
    private static final String KEYVAULT_URI_FORMAT = "https://%s.vault.azure.net";
    private static final EncryptionAlgorithm LOCAL_CRYPTO_ALGORITHM = EncryptionAlgorithm.AES_GCM_256;
    /**
     * Applies to each remote task as a whole, including building the credential and client inside
     * it; the unit comes from getTimeUnit.
     */
    private static final int AZURE_TIMEOUT_IN_SECONDS = 120;

    /**
     * Runs each remote call on its own thread so withTimeout can stop waiting on it; idle threads
     * are reused.
     */
    private final ExecutorService m_executorService = Executors.newCachedThreadPool();
    /**
     * Shared by every call; a credential is built from the passed config on each use.
     */
    private final AzureCredentialBuilder m_azureCredentialBuilder = new AzureCredentialBuilder();

    @Override
    public byte[] fetchSerializedStoreFromConfig(final KmsConfig kmsConfig)
    {
        // Parsed first so its RMK ID is available for every audit event that follows.
        final AzureKeyVaultEnvelope envelope = AzureKeyVaultEnvelope.parseFromConfig(kmsConfig);

        // The unwrapping key is taken from this config entry, not from the envelope.
        final String keyId = kmsConfig.get("kms.azure.key_id");
        AUDIT_EVENT_BUS.record(new AuditableEvent(AuditableEventType.AZURE_RMK_UNWRAP_ATTEMPT)
                .withContext("RMK ID", envelope.getRootMasterKeyId()).withContext("Azure Key ID", keyId));

        // If unwrapping throws, the success event below is not recorded and the translated
        // exception propagates.
        final byte[] rmk = decryptWithAzure(kmsConfig, keyId, envelope.getRawEncryptedRootMasterKey());
        AUDIT_EVENT_BUS.record(new AuditableEvent(AuditableEventType.AZURE_RMK_UNWRAP_SUCCESS)
                .withContext("RMK ID", envelope.getRootMasterKeyId()).withContext("Azure Key ID", keyId));

        // The unwrapped RMK and the envelope's RMK ID together form the local decryption metadata.
        return decryptLocally(rmk, envelope.getRootMasterKeyId(), envelope.getRawStore());
    }

    @Override
    public IEncryptedKeyManagementStore encryptStore(final KmsConfig kmsConfig, final byte[] serializedStore)
    {
        // A new RMK and ID on every call, so each encryption of the store uses a different key.
        final UUID rmkId = UUID.randomUUID();
        final byte[] rmk = generateRootMasterKey();
        AUDIT_EVENT_BUS.record(new AuditableEvent(AuditableEventType.GENERATE_RMK).withContext("RMK ID", rmkId));

        // Resolved by name on each call, so the envelope records the full identifier returned by
        // Key Vault rather than the configured name.
        final String azureKeyId = getAzureKeyIdForEncryption(kmsConfig);
        AUDIT_EVENT_BUS.record(new AuditableEvent(AuditableEventType.AZURE_RMK_WRAP_ATTEMPT)
                .withContext("RMK ID", rmkId).withContext("Azure Key ID", azureKeyId));
        // The remote wrap happens before local encryption, so a failing Azure call produces no
        // encrypted store.
        final byte[] encryptedRmk = encryptWithAzure(kmsConfig, azureKeyId, rmk);
        AUDIT_EVENT_BUS.record(new AuditableEvent(AuditableEventType.AZURE_RMK_WRAP_SUCCESS)
                .withContext("RMK ID", rmkId).withContext("Azure Key ID", azureKeyId));

        final byte[] encryptedStore = encryptLocally(rmk, rmkId, serializedStore);
        return new AzureKeyVaultEnvelope(encryptedStore, encryptedRmk, rmkId, azureKeyId);
    }

    @VisibleForTesting
    byte[] generateRootMasterKey()
    {
        // Only the raw key bytes are kept; they are both wrapped by Azure and used as the local
        // AES key.
        return SecretKeyGenerator.generateKey(LOCAL_CRYPTO_ALGORITHM).getEncoded();
    }

    private byte[] encryptWithAzure(final KmsConfig config, final String azureKeyId, final byte[] plaintext)
    {
        try
        {
            // The client is built inside the task, so credential setup also counts against the
            // timeout.
            final WrapResult wrapResult = withTimeout(() ->
            {
                final CryptographyClient cryptoClient = new CryptographyClientBuilder()
                        .credential(m_azureCredentialBuilder.build(config))
                        .keyIdentifier(azureKeyId)
                        .buildClient();
                return cryptoClient.wrapKey(KEY_WRAP_ALGORITHM, plaintext);
            });
            return wrapResult.getEncryptedKey();
        }
        catch (final Exception e)
        {
            // Failures, including a timeout or the call's own exception that withTimeout unwraps,
            // are all passed through the translator.
            throw AzureKeyVaultExceptionTranslator.translate(e);
        }
    }

    private byte[] decryptWithAzure(final KmsConfig config, final String azureKeyId, final byte[] encryptedBytes)
    {
        try
        {
            final UnwrapResult unwrapResult = withTimeout(() ->
            {
                final CryptographyClient cryptoClient = new CryptographyClientBuilder()
                        .credential(m_azureCredentialBuilder.build(config))
                        .keyIdentifier(azureKeyId)
                        .buildClient();
                return cryptoClient.unwrapKey(KEY_WRAP_ALGORITHM, encryptedBytes);
            });
            // These bytes are the plaintext RMK that encryptStore generated.
            return unwrapResult.getKey();
        }
        catch (final Exception e)
        {
            throw AzureKeyVaultExceptionTranslator.translate(e);
        }
    }

    /**
     * Looks up the configured key name in the configured vault and returns its full key
     * identifier, which the CryptographyClient calls use as keyIdentifier.
     */
    private String getAzureKeyIdForEncryption(final KmsConfig kmsConfig)
    {
        try
        {
            final String keyVaultName = kmsConfig.get("kms.azure.key_vault");
            final String kvUri = String.format(KEYVAULT_URI_FORMAT, keyVaultName);
            final String keyName = kmsConfig.get("kms.azure.key_name");

            final KeyVaultKey key = withTimeout(() ->
            {
                final KeyClient keyVaultClient = new KeyClientBuilder()
                        .vaultUrl(kvUri)
                        .credential(m_azureCredentialBuilder.build(kmsConfig))
                        .buildClient();

                return keyVaultClient.getKey(keyName);
            });

            return key.getId();
        }
        catch (final Exception e)
        {
            throw AzureKeyVaultExceptionTranslator.translate(e);
        }
    }

    /**
     * Records attempt and success around encryption with the RMK; an exception from
     * encryptBytesRaw skips the success event.
     */
    private byte[] encryptLocally(final byte[] key, final UUID keyId, final byte[] plaintext)
    {
        AUDIT_EVENT_BUS.record(new AuditableEvent(AuditableEventType.WRAP_KMS_STORE_ATTEMPT)
                .withContext("RMK ID", keyId));
        final CryptoMetaData cryptoMetaData = new CryptoMetaData(key, LOCAL_CRYPTO_ALGORITHM, keyId);
        final BasicCryptoService cryptoService = new BasicCryptoService(cryptoMetaData);
        final byte[] encryptedStore = cryptoService.encryptBytesRaw(plaintext);
        AUDIT_EVENT_BUS.record(new AuditableEvent(AuditableEventType.WRAP_KMS_STORE_SUCCESS)
                .withContext("RMK ID", keyId));
        return encryptedStore;
    }

    /**
     * Mirror of encryptLocally, building the same metadata from the unwrapped key and the
     * envelope's RMK ID.
     */
    private byte[] decryptLocally(final byte[] key, final UUID keyId, final byte[] encryptedBytes)
    {
        AUDIT_EVENT_BUS.record(new AuditableEvent(AuditableEventType.UNWRAP_KMS_STORE_ATTEMPT)
                .withContext("RMK ID", keyId));
        final CryptoMetaData cryptoMetaData = new CryptoMetaData(key, LOCAL_CRYPTO_ALGORITHM, keyId);
        final BasicCryptoService cryptoService = new BasicCryptoService(cryptoMetaData);
        final byte[] rawStore = cryptoService.decryptBytesRaw(encryptedBytes);
        AUDIT_EVENT_BUS.record(new AuditableEvent(AuditableEventType.UNWRAP_KMS_STORE_SUCCESS)
                .withContext("RMK ID", keyId));
        return rawStore;
    }

    /**
     * Submits the task and waits up to AZURE_TIMEOUT_IN_SECONDS units; a TimeoutException or
     * InterruptedException from get propagates unchanged to the caller's translator.
     */
    @SuppressWarnings("squid:S1452")
    @VisibleForTesting
    <T> T withTimeout(final Callable<T> supplier) throws Exception
    {
        final Future<T> future = m_executorService.submit(supplier);
        try
        {
            // With SECONDS this waits at most two minutes.
            return future.get(AZURE_TIMEOUT_IN_SECONDS, getTimeUnit());
        }
        catch (final ExecutionException e)
        {
            // The call's own exception is rethrown, so the translator can tell a 403 or 404 apart.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /**
     * Supplies the unit for withTimeout's wait; being package-private and non-final, tests in this
     * package can override it to shorten the wait.
     */
    @VisibleForTesting
    TimeUnit getTimeUnit()
    {
        return TimeUnit.SECONDS;
    }
}
