package com.vallalor.keymanagement;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.crypto.util.SecretKeyGenerator;
import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.authorization.AuthorizationContextAccessor;
import com.vallalor.keymanagement.encryption.EncryptionParameters;
import com.vallalor.keymanagement.exceptions.InvalidRequestException;
import com.vallalor.keymanagement.keys.IKey;
import com.vallalor.keymanagement.keys.KeyEncryptionKey;
import com.vallalor.keymanagement.keys.KeyID;
import com.vallalor.keymanagement.keys.KeyInfo;
import com.vallalor.keymanagement.keys.KeyManagementBackend;
import com.vallalor.keymanagement.keys.KeyPurpose;
import com.vallalor.keymanagement.keys.MockKeyIDHelper;
import com.vallalor.core.spring.ConditionalOnAppConfiguration;

import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A mock KMS backend implementation that encodes the site ID directly into the KeyID.
 */
@Component
@ConditionalOnAppConfiguration(key = "kms.manager_type", value = "mock", matchIfMissing = true)
public class MockKeyManager implements IKeyManager {
    /**
     * Only this algorithm is accepted. validateKeyGenerationInputs rejects any other.
     */
    public static final EncryptionAlgorithm ALGORITHM = EncryptionAlgorithm.AES_GCM_256;

    public static final KeyManagementBackend KMS_BACKEND = KeyManagementBackend.TABLEAU;

    public static final KeyPurpose PURPOSE = KeyPurpose.EXTRACT_ENCRYPTION;

    private static final Logger LOGGER = LoggerFactory.getLogger(MockKeyManager.class);

    /**
     * Generated IDs carry this prefix. The retrieval methods strip one leading occurrence before
     * decoding.
     */
    public static final String MOCK_PREFIX = "MOCK-";

    private final boolean m_isKMSEnabled;
    
    @Autowired
    public MockKeyManager(IAppConfig config) {
        // Unlike KeyManagementServiceHandler, only the feature flag is read here. No process
        // exclusion applies.
        m_isKMSEnabled = config.getProperty("features.KMS_EncryptionAtRest", Boolean.class).orElse(false);
    }

    /**
     * Generates a cryptographic key. The key information in the KeyGenerationResult includes
     * the site ID embedded in the KeyID.
     * @param authorizationContext The API consumer's authorization context for the request.
     * @param encryptionParameters The set of parameters used to run the crypto algorithm.
     * @return A KeyGenerationResult (KeyEncryptionKey [key] + KeyID)
     * @throws InvalidRequestException if there was a problem authorizing the authzContext.
     */
    @Override
    public KeyGenerationResult generateCryptoKey(AuthorizationContext authorizationContext,
                                                 EncryptionParameters encryptionParameters) throws InvalidRequestException {
        // The enabled check runs before the null checks, so a disabled manager reports that first
        // even for null arguments.
        Preconditions.checkState(m_isKMSEnabled, "features.KMS_EncryptionAtRest must be enabled for KMS to be used");
        Preconditions.checkNotNull(authorizationContext);
        Preconditions.checkNotNull(encryptionParameters);

        // Any failure, including the IllegalArgumentException from validation, is logged and
        // replaced by an InvalidRequestException that carries no cause. Callers see only that
        // type.
        try {
            return generateKey(authorizationContext, encryptionParameters);
        } catch (Exception e) {
            LOGGER.error("Error in generateCryptoKey", e);
            throw new InvalidRequestException();
        }
    }

    private KeyGenerationResult generateKey(AuthorizationContext authorizationContext,
                                            EncryptionParameters encryptionParameters) {
        validateKeyGenerationInputs(authorizationContext, encryptionParameters);

        // Validation has already rejected site ID 0 before this point.
        int siteId = AuthorizationContextAccessor.getSiteId(authorizationContext);

        // Fresh key material is made on each call. The ID is built from the site, time and key
        // bytes, and retrieval later calls MockKeyIDHelper with only the KeyID, so nothing is
        // stored here.
        byte[] keyData = SecretKeyGenerator.generateKey(ALGORITHM).getEncoded();
        KeyEncryptionKey key = new KeyEncryptionKey(keyData, ALGORITHM);

        Instant generationTime = Instant.now();
        String encodedKeyID = MOCK_PREFIX + MockKeyIDHelper.getKeyID(siteId, generationTime, keyData);
        KeyID keyID = new KeyID(encodedKeyID);

        // Only the audit ID is logged, not the key ID itself.
        LOGGER.info("Generated key with Audit ID: " + keyID.getAuditID());
        return new KeyGenerationResult(key, keyID);
    }

    private void validateKeyGenerationInputs(AuthorizationContext authorizationContext,
                                             EncryptionParameters encryptionParameters) {
        if (encryptionParameters.getEncryptionAlgorithm() != ALGORITHM) {
            throw new IllegalArgumentException(encryptionParameters.getEncryptionAlgorithm() + "is not supported.");
        }

        if (AuthorizationContextAccessor.getSiteId(authorizationContext) == 0) {
            throw new IllegalArgumentException("Site ID must be non-zero");
        }
    }

    /**
     * Retrieves an unencrypted cryptographic key given the authorizationContext and key information. In here, the
     * site ID gets decoded from the KeyID and then compared to the site ID of the authorization context.
     * @param authorizationContext The API consumer's authorization context
     * @param keyID The KeyID for the key being retrieved.
     * @return An IKey instance holding the key.
     * @throws InvalidRequestException If there is a problem authorizing the authorizationContext.
     */
    @Override
    public IKey getCryptoKey(AuthorizationContext authorizationContext, KeyID keyID) throws InvalidRequestException {
        Preconditions.checkState(m_isKMSEnabled, "features.KMS_EncryptionAtRest must be enabled for KMS to be used");
        Preconditions.checkNotNull(authorizationContext);
        Preconditions.checkNotNull(keyID);

        // This is logged before any validation, so it appears even when retrieval then fails.
        LOGGER.info("Retrieved key for Audit ID: " + keyID.getAuditID());

        try {
            // We need to strip the prefix before validating the keyID.
            if(keyID.get().startsWith(MOCK_PREFIX)) {
                // Unprefixed IDs are passed on unchanged.
                keyID = new KeyID(keyID.get().substring(MOCK_PREFIX.length()));
            }
            return getKey(authorizationContext, keyID);
        } catch (Exception e) {
            LOGGER.error("Error in getCryptoKey", e);
            throw new InvalidRequestException();
        }
    }

    private IKey getKey(AuthorizationContext authorizationContext, KeyID keyID) {
        // Any MOCK prefix of the keyID has already been stripped out in getCryptoKey.
        validateKeyOrKeyInfoRetrievalInputs(authorizationContext, keyID);
        return MockKeyIDHelper.getKey(keyID);
    }

    /**
     * Retrieves information about a cryptographic key given the authorizationContext and key information.
     * @param authorizationContext The API consumer's authorization context
     * @param keyID The KeyID for the key being retrieved.
     * @return A KeyInfo instance holding information about the key, such as key ID, creator site, etc.
     * @throws InvalidRequestException If there is a problem authorizing the authorizationContext.
     */
    @Override
    public KeyInfo getKeyInfo(AuthorizationContext authorizationContext, KeyID keyID) throws InvalidRequestException {
        Preconditions.checkState(m_isKMSEnabled, "features.KMS_EncryptionAtRest must be enabled for KMS to be used");
        Preconditions.checkNotNull(authorizationContext);
        Preconditions.checkNotNull(keyID);

        LOGGER.info("Retrieved KeyInfo for Audit ID: " + keyID.getAuditID());

        try {
            if(keyID.get().startsWith(MOCK_PREFIX)) {
                // Remove the prefix so it will be interpreted as a MockKey by the MockKeyID helper.
                keyID = new KeyID(keyID.get().substring(MOCK_PREFIX.length()));
            }

            return getKeyInfoImpl(authorizationContext, keyID);
        } catch (Exception e) {
            LOGGER.error("Error in getKeyInfo", e);
            throw new InvalidRequestException();
        }
    }

    private KeyInfo getKeyInfoImpl(AuthorizationContext authorizationContext, KeyID keyID) {
        // Any MOCK prefix of the keyID has already been stripped out in getKeyInfo.
        validateKeyOrKeyInfoRetrievalInputs(authorizationContext, keyID);
        return MockKeyIDHelper.getKeyInfo(keyID);
    }

    /**
     * The site ID decoded from the KeyID must equal the caller's. A mismatch throws
     * IllegalArgumentException, which the public methods turn into InvalidRequestException.
     */
    private static void validateKeyOrKeyInfoRetrievalInputs(AuthorizationContext authorizationContext, KeyID keyID) {
        int providedSiteID = AuthorizationContextAccessor.getSiteId(authorizationContext);
        int siteIDFromKeyID = MockKeyIDHelper.getKeyInfo(keyID).getSiteID();
        Preconditions.checkArgument(providedSiteID == siteIDFromKeyID, "Invalid authorization context");
    }

}
