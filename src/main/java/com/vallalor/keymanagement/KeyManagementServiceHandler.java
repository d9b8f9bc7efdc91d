package com.vallalor.keymanagement;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.keymanagement.audit.AuditMessageFormatter;
import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.backend.IKeyManagementBackend;
import com.vallalor.keymanagement.backend.TableauKeyManager;
import com.vallalor.keymanagement.config.KmsConfig;
import com.vallalor.keymanagement.data.IKeyManagementBackendInfo;
import com.vallalor.keymanagement.data.IKeyManagementStore;
import com.vallalor.keymanagement.data.KeyManagementStoreBuilder;
import com.vallalor.keymanagement.encryption.EncryptionParameters;
import com.vallalor.keymanagement.exceptions.InvalidRequestException;
import com.vallalor.keymanagement.keys.IKey;
import com.vallalor.keymanagement.keys.KeyID;
import com.vallalor.keymanagement.keys.KeyIDFormatter;
import com.vallalor.keymanagement.keys.KeyInfo;
import com.vallalor.keymanagement.keys.KeyPurpose;
import com.vallalor.keymanagement.store.encryption.KeyManagementStoreAccessor;
import com.vallalor.core.spring.ConditionalOnAppConfiguration;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The KeyManagementServiceHandler is the primary entry point into Tableau's Key Management Service. The KMS allows
 * clients to create and retrieve cryptographic key material via key information structures that the KMS generates.
 * The key information structures are dispatched to the KMS backend that issued them.
 */
@Component
@ConditionalOnAppConfiguration(key = "kms.manager_type", value = "config_based")
public class KeyManagementServiceHandler implements IKeyManager {

    /**
     * Every backend call in this class passes this purpose, so callers cannot ask for another one.
     */
    public static final KeyPurpose DEFAULT_PURPOSE = KeyPurpose.EXTRACT_ENCRYPTION;

    private static final Logger LOGGER = LoggerFactory.getLogger(KeyManagementServiceHandler.class);
    
    public static final String PROCESS_TYPE_CONFIG_KEY = "process_type";
    
    public static final String KMS_DISABLED_ERROR_MESSAGE = "KMS is disabled for this process.";
    
    /**
     * When the KMS is disabled these three fields stay null. Each public method checks
     * m_isKMSEnabled before using them, so that check must stay ahead of any new use.
     */
    private final IKeyManagementStore m_kmsStore;
    private final Map<UUID, IKeyManagementBackendInfo> m_kmsBackends;
    private final IKeyManagementBackend m_preferredKeyManager;
    private final boolean m_isKMSEnabled;
    
    @Autowired
    public KeyManagementServiceHandler(IAppConfig config) {
        // A null config fails here, before any property is read.
        Preconditions.checkNotNull(config);

        // Is the KMS feature flag enabled?
        boolean isFeatureFlagOn = config.getProperty("features.KMS_EncryptionAtRest", Boolean.class).orElse(false);
        boolean isProcessExcluded = isProcessExcluded(config);
        // The KMS is on only when the feature flag is true and this process type is not excluded.
        // A missing flag counts as false.
        m_isKMSEnabled = isFeatureFlagOn && !isProcessExcluded;
        
        // When disabled, no store is read from config, so a process with no store settings can
        // still build this bean.
        if (!m_isKMSEnabled) {
            m_kmsStore = null;
            m_kmsBackends = null;
            m_preferredKeyManager = null;
            return;
        }
        
        byte[] serializedStore = readSerializedStoreFromConfig(config);
        m_kmsStore = KeyManagementStoreBuilder.parseFrom(serializedStore);
        // The backend map is taken from the store once, at construction.
        m_kmsBackends = m_kmsStore.getAllBackEnds();
        
        // Startup fails here if the preferred backend info is null or names a backend other than
        // TABLEAU.
        m_preferredKeyManager = getKMSImplementation(m_kmsStore.getInfoForCurrentPreferredBackEnd());
    }
    
    /**
     * Only IllegalArgumentException is rewrapped, keeping its cause. Other exceptions pass through
     * unchanged.
     */
    private static byte[] readSerializedStoreFromConfig(IAppConfig config) {
        try {
            KeyManagementStoreAccessor extractor = new KeyManagementStoreAccessor();
            return extractor.fetchSerializedStoreFromConfig(KmsConfig.fromFunction(config::getString));    
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("KMS persistent store could not be retrieved.", e);
        }
    }
    
    /**
     * Generates a cryptographic key using the given authorization context.
     *
     * @param authorizationContext The authorization context which describes the tenant invoking the KMS.
     * @param encryptionParameters The parameters that describe the cryptographic algorithm used to encrypt the data.
     * @return An instance of KeyGenerationResult which holds key information and the unencrypted cryptographic key.
     * @throws InvalidRequestException If there is a problem authorizing the authorizationContext.
     */
    @Override
    public KeyGenerationResult generateCryptoKey(AuthorizationContext authorizationContext, 
                                                 EncryptionParameters encryptionParameters)
                                                        throws InvalidRequestException {
        Preconditions.checkNotNull(authorizationContext);
        Preconditions.checkNotNull(encryptionParameters);

        // The null checks come first, so null arguments raise NullPointerException even when the
        // KMS is disabled.
        Preconditions.checkState(m_isKMSEnabled, KMS_DISABLED_ERROR_MESSAGE);
        
        // New keys always come from the preferred backend. Lookups of existing keys are routed by
        // the backend ID inside the KeyID instead.
        return m_preferredKeyManager.generateKey(authorizationContext, encryptionParameters, DEFAULT_PURPOSE);
    }

    /**
     * Retrieves an unencrypted cryptographic key given the authorizationContext and key information.
     *
     * @param authorizationContext The authorization context which describes the tenant invoking the KMS.
     * @param keyID A key information structure that can be used to retrieve the underlying cryptographic key.
     * @return A cryptographic key, unencrypted.
     * @throws InvalidRequestException If there is a problem authorizing the authorizationContext.
     */
    @Override
    public IKey getCryptoKey(AuthorizationContext authorizationContext, KeyID keyID)
                                                    throws InvalidRequestException {
        Preconditions.checkNotNull(authorizationContext);
        Preconditions.checkNotNull(keyID);
        
        Preconditions.checkState(m_isKMSEnabled, KMS_DISABLED_ERROR_MESSAGE);
        
        // The backend is chosen from the KeyID, not the preference, so a key stays retrievable
        // after its backend stops being preferred, as long as the store still lists it.
        IKeyManagementBackend kms = getCorrespondingKeyManagementBackend(authorizationContext, keyID);
        
        return kms.getKey(authorizationContext, DEFAULT_PURPOSE, keyID);
    }

    /**
     * Retrieves information about a cryptographic key given the authorizationContext and key information.
     *
     * @param authorizationContext The authorization context which describes the tenant invoking the KMS.
     * @param keyID A key information structure that can be used to retrieve the underlying cryptographic key.
     * @return Information about the cryptographic key, unencrypted.
     * @throws InvalidRequestException If there is a problem authorizing the authorizationContext.
     */
    @Override
    public KeyInfo getKeyInfo(AuthorizationContext authorizationContext, KeyID keyID)
                                                    throws InvalidRequestException {
        Preconditions.checkNotNull(authorizationContext);
        Preconditions.checkNotNull(keyID);
        
        Preconditions.checkState(m_isKMSEnabled, KMS_DISABLED_ERROR_MESSAGE);
        
        IKeyManagementBackend kms = getCorrespondingKeyManagementBackend(authorizationContext, keyID);
 
        return kms.getKeyInfo(authorizationContext, DEFAULT_PURPOSE, keyID);
    }
    
    /**
     * Builds a new backend instance on every call, and nothing is cached. Any value other than
     * TABLEAU throws IllegalArgumentException with no message.
     */
    private static IKeyManagementBackend getKMSImplementation(IKeyManagementBackendInfo kmsInfo) {
        Preconditions.checkNotNull(kmsInfo);
        
        switch (kmsInfo.getKMSBackEnd()) {
            case TABLEAU:
                return new TableauKeyManager(kmsInfo);
            default:
                throw new IllegalArgumentException();
        }
    }
    
    private IKeyManagementBackend getCorrespondingKeyManagementBackend(AuthorizationContext authorizationContext,
                                                                       KeyID keyID) {
        UUID kmsBackendID = this.getKmsIdForKeyId(authorizationContext, keyID);
        IKeyManagementBackendInfo kmsInfo = m_kmsBackends.get(kmsBackendID);

        return getKMSImplementation(kmsInfo);
    }
    
    /**
     * An ID whose backend is missing from the store raises IllegalStateException. The message is
     * an audit line with the key, purpose and backend ID. The formatter is created even when the
     * check passes.
     */
    private UUID getKmsIdForKeyId(AuthorizationContext authorizationContext, KeyID keyID) {
        UUID kmsBackendID = KeyIDFormatter.getKeyManagementBackend(keyID);
        AuditMessageFormatter auditMessageFormatter = new AuditMessageFormatter(kmsBackendID.toString());
        
        Preconditions.checkState(m_kmsBackends.containsKey(kmsBackendID),
                auditMessageFormatter.getAuditedKeyLog(authorizationContext, 
                                                       keyID, 
                                                       DEFAULT_PURPOSE, 
                                                       "KeyID issued by unknown KMS backend"));
        return kmsBackendID;
    }
    
    /**
     * kms.process_blacklist is split on commas and matched exactly and case-sensitively, with no
     * trimming. For example, "procA,procB" excludes "procB", but "procA, procB" does not, because
     * the entry is " procB". If either property is missing, nothing is excluded.
     */
    private static boolean isProcessExcluded(IAppConfig config) {
        Optional<String> processBlacklistConfig = config.getProperty("kms.process_blacklist", String.class);
        Optional<String> processType = config.getProperty(PROCESS_TYPE_CONFIG_KEY, String.class);

        if (processBlacklistConfig.isPresent() && processType.isPresent()) {
            List<String> processBlacklist = Lists.newArrayList(processBlacklistConfig.get().split(","));
            return processBlacklist.contains(processType.get());
        } else {
            return false;
        }
    }
    
}
