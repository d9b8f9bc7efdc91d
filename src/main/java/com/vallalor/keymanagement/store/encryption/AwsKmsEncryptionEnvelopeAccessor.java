/*
 * Decrypts and encrypts the persistent key store with AWS KMS using envelope encryption. Each
 * write generates an AES-256 root master key under a CMK, encrypts the store with it using
 * AES-GCM-256, and keeps the KMS-wrapped key beside the ciphertext. Reading parses an
 * AwsKmsEncryptionEnvelope from config, asks KMS to unwrap the key with the key's UUID in the
 * encryption context, and decrypts the store with it. A second CMK is supported by redirecting
 * selected config names to their "_bak" form. Writes encrypt the store independently under both
 * CMKs when the backup region and ARN are set, and reads check the backup on a background thread
 * without affecting the result.
 */
package com.vallalor.keymanagement.store.encryption;

import com.amazonaws.SdkBaseException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.kms.AWSKMS;
import com.amazonaws.services.kms.model.DataKeySpec;
import com.amazonaws.services.kms.model.DecryptRequest;
import com.amazonaws.services.kms.model.DecryptResult;
import com.amazonaws.services.kms.model.GenerateDataKeyRequest;
import com.amazonaws.services.kms.model.GenerateDataKeyResult;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.crypto.keys.CryptoMetaData;
import com.vallalor.crypto.service.BasicCryptoService;
import com.vallalor.keymanagement.audit.AuditLogger;
import com.vallalor.keymanagement.aws.AWSKMSExceptionTranslator;
import com.vallalor.keymanagement.aws.AwsAuthHelper;
import com.vallalor.keymanagement.config.KmsConfig;

import java.nio.ByteBuffer;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;

/**
 * Aws cloud provider-specific implementation for the {@link IEncryptedKeyManagementStoreAccessor}.<p>
 *  <p>
 *      The code in this class is loading the store from our configuration. It'll open / decrypt it and check in the
 *      background that the secondary data can be decrypted. It'll also encrypt changes to the store and inject the
 *      secondary data (i.e. enable double kms configuration for the storage itself). </p>
 */
public class AwsKmsEncryptionEnvelopeAccessor implements IEncryptedKeyManagementStoreAccessor {

    /**
     * Only these names are redirected by delegateAccessToSecondaryCMKData; any other name is read
     * unchanged from the primary config, so both CMKs share those values.
     */
    public static final Set<String> CONFIG_KEYS_WITH_SECONDARIES = ImmutableSet.of(
            "kms.aws.cmk_arn",
            "kms.aws.region",
            "kms.aws.root_master_key",
            "kms.persistent_store",
            "kms.aws.role_arn",
            "kms.aws.role_external_id",
            "kms.aws.root_master_key_id"
    );
    /**
     * Bound as encryption context both when the key is generated and when it is decrypted; KMS
     * rejects a decrypt whose context differs, so the stored UUID must match the one used at
     * generation.
     */
    public static final String ENCRYPTION_CONTEXT_RMK_ID_KEY = "tableau-kms-root-master-key-id";
    private static final AuditLogger LOGGER = new AuditLogger(AwsKmsEncryptionEnvelopeAccessor.class);

    /**
     * Pairs the plaintext key bytes used locally with the KMS-wrapped bytes that get persisted,
     * under one UUID.
     */
    private static class RootMasterKey {
        public final ByteBuffer m_plaintext;
        public final ByteBuffer m_encrypted;
        public final UUID m_id;

        public RootMasterKey(ByteBuffer plaintext, ByteBuffer encrypted, UUID id) {
            m_plaintext = plaintext;
            m_encrypted = encrypted;
            m_id = id;
        }
    }

    @Override
    public byte[] fetchSerializedStoreFromConfig(KmsConfig configFetcher) {
        // Validate the backup key store in a separate thread while the primary store is decrypted.
        new Thread(
           () -> validateBackupStoreDataInConfig(configFetcher),
           "KmsBackupKeyStoreValidator"
        ).start();

        // The result comes only from the primary data; the backup thread's outcome is only logged.
        return  innerFetchSerializedStoreFromConfig(configFetcher, "primary");
    }

    /**
     * Catches every exception and logs it, so a broken backup never reaches the caller.
     */
    public void validateBackupStoreDataInConfig(KmsConfig configFetcher) {
        try {
            KmsConfig backupConfigFetcher = delegateAccessToSecondaryCMKData(configFetcher);
             // Skipped when none of the four backup entries has a value, so a config without a
             // backup logs nothing here.
             if (isKmsConfigured(backupConfigFetcher)) {
                 innerFetchSerializedStoreFromConfig(backupConfigFetcher, "backup");
             }
        }  catch (Exception e) {
            LOGGER.error("SECFEAT_KMS_INACCESSIBLE_BACKUP_KEYSTORE Failed to access backup key store", e);
        }
    }

    /**
     * True if at least one of the four names has a non-empty value; for example, a backup region
     * alone counts as configured.
     */
    private boolean isKmsConfigured(KmsConfig configFetcher) {
        return keyExistsWithValue(configFetcher, "kms.aws.region") ||
                keyExistsWithValue(configFetcher, "kms.aws.cmk_arn") ||
                keyExistsWithValue(configFetcher, "kms.aws.root_master_key") ||
                keyExistsWithValue(configFetcher, "kms.aws.root_master_key_id");
    }

    private boolean keyExistsWithValue(KmsConfig configFetcher, String key) {
        try {
            return !Strings.isNullOrEmpty(configFetcher.get(key));
        } catch(NoSuchElementException e) {
            return false;
        }
    }

    private byte[] innerFetchSerializedStoreFromConfig(KmsConfig configFetcher, String accessType) {
        // Set up AWS client to decrypt the RMK.
        final String awsRegion = configFetcher.get("kms.aws.region");
        Preconditions.checkState(!Strings.isNullOrEmpty(awsRegion), "KMS AWS Region not set.");

        // Uses the decrypt-specific credentials provider, while the encryption path obtains
        // credentials through getCredentialsProvider instead.
        final AWSCredentialsProvider credentialsProvider = AwsAuthHelper.getCredentialsProviderForDecrypt(configFetcher);
        final AWSKMS awsKms = AwsAuthHelper.getKmsClient(credentialsProvider, awsRegion);

        // Parse data from config and decrypt.
        final AwsKmsEncryptionEnvelope envelope = AwsKmsEncryptionEnvelope.parseFromConfig(configFetcher);
        return decryptWithAwsKms(awsKms, envelope, accessType);
    }

    private static byte[] decryptWithAwsKms(AWSKMS kmsClient, AwsKmsEncryptionEnvelope envelope, String accessType) {
        final UUID rootMasterKeyID = envelope.rootMasterKeyId;
        LOGGER.audit("Decrypting the RMK with ID " + rootMasterKeyID);
        // The ciphertext sent to KMS is the wrapped key, not the store; the store itself is
        // decrypted locally after unwrapping.
        final DecryptRequest request = new DecryptRequest()
            .withCiphertextBlob(ByteBuffer.wrap(envelope.encryptedRootMasterKey))
            .addEncryptionContextEntry(ENCRYPTION_CONTEXT_RMK_ID_KEY, rootMasterKeyID.toString());

        final DecryptResult decryptResult = callAwsDecrypt(kmsClient, request, accessType);
        LOGGER.audit("Decrypted the RMK with ID " + rootMasterKeyID + " using the CMK with ARN " + decryptResult.getKeyId());
        final ByteBuffer plaintextRmk = decryptResult.getPlaintext();

        // The unwrapped 32-byte key becomes the AES-GCM-256 key, tagged with the same UUID that
        // was used when the store was encrypted.
        final CryptoMetaData cryptoMetaData = new CryptoMetaData(plaintextRmk.array(), EncryptionAlgorithm.AES_GCM_256, rootMasterKeyID);
        final BasicCryptoService cryptoService = new BasicCryptoService(cryptoMetaData);
        LOGGER.audit("Using RMK with ID " + rootMasterKeyID + " to decrypt KMS store");
        byte[] rawStore = cryptoService.decryptBytesRaw(envelope.encryptedStore);
        LOGGER.info("Decrypted the KMS store");
        return rawStore;
    }

    private static DecryptResult callAwsDecrypt(AWSKMS kmsClient, DecryptRequest request, String accessType) {
        try {
            return kmsClient.decrypt(request);
        } catch (SdkBaseException e) {
            // SDK exceptions are rethrown in the translator's type; other runtime exceptions pass
            // through unchanged.
            throw AWSKMSExceptionTranslator.translate(e);
        }
    }

    @Override
    public IEncryptedKeyManagementStore encryptStore(KmsConfig configFetcher, byte[] serializedStore) {
        // A primary failure propagates to the caller, and so does a failure of the secondary
        // encryption once its `_bak` region and CMK ARN are set.
        final AwsKmsEncryptionEnvelope encryptionEnvelope = encryptKMSPersistentStore(configFetcher, serializedStore);
        // Both envelopes are built from the same plaintext, but each has its own freshly generated
        // key and UUID.
        return encryptWithSecondaryCMKIfAvailable(configFetcher, serializedStore, encryptionEnvelope);
    }

    private AwsKmsEncryptionEnvelope encryptKMSPersistentStore(KmsConfig configFetcher, byte[] serializedStore) {
        final String awsRegion = configFetcher.get("kms.aws.region");
        final String cmkArn = configFetcher.get("kms.aws.cmk_arn");

        Preconditions.checkState(!Strings.isNullOrEmpty(awsRegion), "AWS KMS Region not set.");
        // Both region and ARN are required here; on the backup view they are already known to be
        // present because the caller checks them first.
        Preconditions.checkState(!Strings.isNullOrEmpty(cmkArn), "AWS KMS CMK ARN not set.");

        final AWSCredentialsProvider credentialsProvider = AwsAuthHelper.getCredentialsProvider(configFetcher);
        final AWSKMS awsKms = AwsAuthHelper.getKmsClient(credentialsProvider, awsRegion);
        return encryptWithAwsKms(awsKms, cmkArn, serializedStore);
    }

    private IEncryptedKeyManagementStore encryptWithSecondaryCMKIfAvailable(KmsConfig configFetcher,
                                                                                   byte[] serializedStore,
                                                                                   AwsKmsEncryptionEnvelope encryptionEnvelope) {
        // If a secondary CMK is present, encrypt the KMS store using it as well
        KmsConfig backupConfigFetcher = delegateAccessToSecondaryCMKData(configFetcher);
        // Both the backup region and CMK ARN must be non-empty; a backup with only one of them is
        // skipped, and only an audit line is written.
        if (keyExistsWithValue(backupConfigFetcher, "kms.aws.region") && keyExistsWithValue(backupConfigFetcher, "kms.aws.cmk_arn")) {
            final AwsKmsEncryptionEnvelope secondaryEnvelope = encryptKMSPersistentStore(backupConfigFetcher, serializedStore);

            encryptionEnvelope = encryptionEnvelope.cloneAndAddSecondaryData(
                    secondaryEnvelope.encryptedRootMasterKey,
                    secondaryEnvelope.encryptedStore,
                    secondaryEnvelope.rootMasterKeyId);

            LOGGER.info("Encrypted the KMS store with the secondary CMK");
        } else {
            LOGGER.audit("No secondary CMK found in the configuration.");
        }

        // Without a backup this is the primary envelope unchanged, so getConfigChanges then emits
        // no "_bak" entries.
        return encryptionEnvelope;
    }

    private static KmsConfig delegateAccessToSecondaryCMKData(KmsConfig configFetcher) {
        // For example, "kms.aws.region" is read as "kms.aws.region_bak", while a name outside the
        // set is passed through as is.
        return KmsConfig.fromFunction(k -> {
            if (CONFIG_KEYS_WITH_SECONDARIES.contains(k)) {
                return configFetcher.get(k + "_bak");
            }
            else {
                return configFetcher.get(k);
            }
        });
    }

    private static AwsKmsEncryptionEnvelope encryptWithAwsKms(AWSKMS kmsClient, String keyId, byte[] buffer) {
        // Create a root master key to do the real persistent KMS store encryption.
        LOGGER.audit("Generating an RMK using CMK with ARN: " + keyId);
        final RootMasterKey rmk = generateRootKeyThroughAwsKms(kmsClient, keyId);
        LOGGER.audit("Generated RMK with ID " + rmk.m_id + " using CMK with ARN: " + keyId);

        // Encrypt the persistent store.
        final CryptoMetaData cryptoMetaData = new CryptoMetaData(rmk.m_plaintext.array(), EncryptionAlgorithm.AES_GCM_256, rmk.m_id);
        final BasicCryptoService cryptoService = new BasicCryptoService(cryptoMetaData);
        LOGGER.audit("Encrypting the KMS store using RMK with ID " + rmk.m_id);
        // A fresh key is generated on every call, so each write yields a different wrapped key,
        // UUID and ciphertext even for the same input.
        final byte[] encryptedStore = cryptoService.encryptBytesRaw(buffer);
        LOGGER.info("Encrypted the KMS store");
        // Only the wrapped key goes into the envelope; the plaintext key bytes are not placed in
        // it.
        return new AwsKmsEncryptionEnvelope(rmk.m_encrypted.array(), encryptedStore, rmk.m_id);
    }

    private static RootMasterKey generateRootKeyThroughAwsKms(AWSKMS kmsClient, String keyId) {
        // A random UUID names the key and is sent as encryption context, so the wrapped key can
        // only be unwrapped with that same UUID.
        final UUID rootMasterKeyID = UUID.randomUUID();

        final GenerateDataKeyRequest request = new GenerateDataKeyRequest()
            .withKeySpec(DataKeySpec.AES_256)
            .withKeyId(keyId)
            .addEncryptionContextEntry(ENCRYPTION_CONTEXT_RMK_ID_KEY, rootMasterKeyID.toString());

        final GenerateDataKeyResult dataKey;
        try {
            dataKey = kmsClient.generateDataKey(request);
        } catch (SdkBaseException e) {
            throw AWSKMSExceptionTranslator.translate(e);
        }
        // The plaintext and ciphertext buffers come straight from the KMS response.
        return new RootMasterKey(dataKey.getPlaintext(), dataKey.getCiphertextBlob(), rootMasterKeyID);
    }
}
