package com.vallalor.keymanagement;

import com.google.common.base.Preconditions;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.authorization.AuthorizationContextAccessor;
import com.vallalor.keymanagement.encryption.EncryptionParameters;
import com.vallalor.keymanagement.exceptions.InvalidRequestException;
import com.vallalor.keymanagement.keys.IKey;
import com.vallalor.keymanagement.keys.KeyEncryptionKey;
import com.vallalor.keymanagement.keys.KeyID;
import com.vallalor.keymanagement.keys.KeyInfo;
import com.vallalor.keymanagement.salesforce.api.ContentEncryptionKey;
import com.vallalor.keymanagement.salesforce.api.ContentEncryptionKeyBuilder;
import com.vallalor.keymanagement.salesforce.api.DecryptRequest;
import com.vallalor.keymanagement.salesforce.api.DecryptRequestBuilder;
import com.vallalor.keymanagement.salesforce.api.EncryptRequest;
import com.vallalor.keymanagement.salesforce.api.EncryptRequestBuilder;
import com.vallalor.keymanagement.salesforce.api.FindKeysRequest;
import com.vallalor.keymanagement.salesforce.api.FindKeysRequestBuilder;
import com.vallalor.keymanagement.salesforce.api.ISalesforceKms;
import com.vallalor.keymanagement.salesforce.api.Key;
import com.vallalor.keymanagement.salesforce.api.SalesforceKeyID;
import com.vallalor.core.spring.ConditionalOnAppConfiguration;

import java.util.Base64;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A KMS backend implementation that passes requests through to Salesforce's KMS service.
 */
@Component
@ConditionalOnAppConfiguration(key = "kms.manager_type", value = "salesforce_passthrough")
public class SalesforceKeyManager implements IKeyManager {
    public static final String KEK_WRAPPER_KEY_TYPE = "RSA2048";
    /**
     * The same algorithm wraps keys in generateContentEncryptionKey and unwraps them in
     * getCryptoKey, so the two must stay in step.
     */
    public static final String KEK_WRAPPER_ENCRYPTION_ALGORITHM = "RSA-OAEP-SHA-256";
    /**
     * Sent as the Role tenant attribute when searching for the site's key.
     */
    public static final String SFKMS_ROLE = "tabkms.usage";

    private final boolean m_isKMSEnabled;
    private final ISalesforceKms m_salesforceKmsApi;
    private final String m_podID;

    @Autowired
    public SalesforceKeyManager(IAppConfig config, ISalesforceKms salesforceKmsApi) {
        m_isKMSEnabled = config.getProperty("features.KMS_EncryptionAtRest", Boolean.class).orElse(false);
        // pod.id is required, so construction fails without it even when the KMS is disabled.
        m_podID = config.getRequiredProperty("pod.id", String.class);
        m_salesforceKmsApi = salesforceKmsApi;
    }

    /**
     * Generates a new cryptographic key from Salesforce KMS. The key is random and gets wrapped with the
     * tenant key of the site.
     * @param authorizationContext provides additional identity metadata
     * @param encryptionParameters the encryption parameters
     * @return result which contains a new KeyID and an EncryptionKey
     * @throws InvalidRequestException if there was a problem authorizing the authorizationContext
     */
    @Override
    public KeyGenerationResult generateCryptoKey(AuthorizationContext authorizationContext,
                                                 EncryptionParameters encryptionParameters)
            throws InvalidRequestException {
        Preconditions.checkState(m_isKMSEnabled, "features.KMS_EncryptionAtRest must be enabled for KMS to be used");
        // encryptionParameters must be non-null here. Any algorithm other than AES_GCM_256 throws
        // IllegalArgumentException.
        Preconditions.checkArgument(encryptionParameters.getEncryptionAlgorithm()
                                            .equals(EncryptionAlgorithm.AES_GCM_256),
                                    "Tableau KMS only supports AES_GCM_256");

        // The site ID identifies the tenant in KMS.
        int siteId = AuthorizationContextAccessor.getSiteId(authorizationContext);
        // Throws unless exactly one non-retired key matches this site.
        Key tenantKey = getTenantKey(siteId);

        // A random key from Salesforce KMS, wrapped with the key identified by `tenantKey`.
        ContentEncryptionKey cek = generateContentEncryptionKey(tenantKey, authorizationContext);

        // Build the wrapped key details structure.
        SalesforceKeyID salesforceKeyID = SalesforceKeyID.newBuilder()
                                                         .setKeyId(tenantKey.getKeyId())
                                                         .setVersionId(cek.getVersionId())
                                                         .setCiphertext(cek.getCiphertext())
                                                         .setVersion(1)
                                                         .build();
        // The KeyID is the Base64 of the serialized SalesforceKeyID, holding the tenant key ID,
        // wrap version, wrapped ciphertext and format version 1. getCryptoKey decodes it the same
        // way.
        KeyID keyId = new KeyID(Base64.getEncoder().encodeToString(salesforceKeyID.toByteArray()));
        // The key is handed over as the Base64 text, because that is what was wrapped.
        // getCryptoKey builds its key from the decrypted text the same way.
        KeyEncryptionKey kek = new KeyEncryptionKey(cek.getPlaintext(), encryptionParameters.getEncryptionAlgorithm());
        return new KeyGenerationResult(kek, keyId);
    }

    @Override
    public KeyInfo getKeyInfo(AuthorizationContext authorizationContext, KeyID keyID)
            throws InvalidRequestException {
        Preconditions.checkState(m_isKMSEnabled, "features.KMS_EncryptionAtRest must be enabled for KMS to be used");
        throw new NotImplementedException("TODO: Not implemented yet");
    }

    @Override
    public IKey getCryptoKey(AuthorizationContext authorizationContext, KeyID keyID)
            throws InvalidRequestException {
        Preconditions.checkState(m_isKMSEnabled, "features.KMS_EncryptionAtRest must be enabled for KMS to be used");

        // The caller's site is sent as the customer ID for the unwrap, so it must be the site that
        // generated the key.
        int siteId = AuthorizationContextAccessor.getSiteId(authorizationContext);

        // Decode all the details from the KeyID.
        SalesforceKeyID salesforceKeyID = null;
        try {
            // Malformed Base64 throws the decoder's IllegalArgumentException. A bad record becomes
            // a RuntimeException without the cause.
            salesforceKeyID = SalesforceKeyID.parseFrom(Base64.getDecoder().decode(keyID.get()));
        } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException("Invalid KeyID");
        }

        // Decrypt the wrapped key.
        DecryptRequest request = new DecryptRequestBuilder()
                .setKeyId(salesforceKeyID.getKeyId())
                .setVersionId(salesforceKeyID.getVersionId())
                .setAlgorithm(KEK_WRAPPER_ENCRYPTION_ALGORITHM)
                .setCiphertext(salesforceKeyID.getCiphertext())
                .setCustomerId(siteId)
                .build();
        // The version recorded in the KeyID is used, not the tenant key's current version, so keys
        // wrapped under an older version stay decryptable.
        String decrypted = m_salesforceKmsApi.decrypt(request);
        return new KeyEncryptionKey(decrypted, EncryptionAlgorithm.AES_GCM_256);
    }

    /**
     * 1. Generate a random key from Salesforce.
     * 2. Base64 encode it.
     * 3. Encrypt that with the ISalesforceKms instance.
     * @param tenantKey the Key returned by sfkms; used as the key to encrypt a newly generated key.
     * @return a new ContentEncryptionKey and its ciphertext, wrapped using the ISalesforceKms instance.
     */
    private ContentEncryptionKey generateContentEncryptionKey(Key tenantKey, AuthorizationContext authorizationContext) {
        // 1. Generate a random key from Salesforce.
        byte[] rawKey = m_salesforceKmsApi.generateRandomData(32);

        // 2. Base64 encode it.
        String b64Key = Base64.getEncoder().encodeToString(rawKey);

        // 3. Encrypt that with the ISalesforceKms instance.
        EncryptRequest er = new EncryptRequestBuilder()
                .setAlgorithm(KEK_WRAPPER_ENCRYPTION_ALGORITHM)
                .setKeyId(tenantKey.getKeyId())
                .setCustomerId(AuthorizationContextAccessor.getSiteId(authorizationContext))
                .setVersionId(tenantKey.getCurrentVersionId())
                .setPlaintext(b64Key)
                .build();
        // The wrap uses the tenant key's current version. That same version is stored in the
        // result so unwrapping can name it later.
        String wrappedKey = m_salesforceKmsApi.encrypt(er);
        return new ContentEncryptionKeyBuilder()
                .setAlgorithm("AES-GCM")
                .setVersionId(tenantKey.getCurrentVersionId())
                .setPlaintext(b64Key)
                .setCiphertext(wrappedKey)
                .build();
    }

    /**
     * Get the tenant key for this Tableau Site.
     *
     * 1. Search for a key for this site.
     * 2. Fail unless exactly one non-retired key is found.
     *
     * @param siteId The Tableau Site ID we are encrypting content from.
     * @return a Key which we can use to encrypt content.
     */
    private Key getTenantKey(int siteId) {
        // The search is narrowed to this pod, the SFKMS_ROLE role and this site, and asks for
        // non-retired keys only.
        FindKeysRequest request = new FindKeysRequestBuilder()
                .addTenantAttribute("Cluster", m_podID)
                .addTenantAttribute("Role", SFKMS_ROLE)
                .addTenantAttribute("CustomerId", siteId)
                .setCustomerId(siteId)
                .setMaxResults(10)
                .setRetired(false)
                .build();

        List<Key> results = m_salesforceKmsApi.findKeys(request);
        // Both zero and several matches are errors, and the message reports the count found.
        if (results.size() != 1) {
            throw new RuntimeException("Didn't find exactly one key for the site id. Found " + results.size());
        }

        Key tenantKey = results.get(0);
        // The retired flag is checked again on the result, even though the request already asked
        // for non-retired keys.
        if (tenantKey.isRetired()) {
            throw new RuntimeException("Got a retired key for the site id.");
        }

        return results.get(0);
    }
}
