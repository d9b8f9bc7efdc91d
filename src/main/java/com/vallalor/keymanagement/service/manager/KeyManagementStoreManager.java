/*
 * Builds, rotates, merges and re-encrypts the master-key store kept in configuration, and returns
 * config key/value changes instead of writing them. Each operation reads the encrypted store
 * through the shared accessor, parses it, zero-fills the decrypted bytes, and rebuilds the set of
 * backends with KeyManagementStoreBuilder. It then encrypts the result under a KmsConfig. Rotation
 * and migration keep every existing backend, demote the current preferred key to read-only and add
 * a newly generated writable key. Mode switches also block LOCAL to LOCAL and blank cloud-only
 * keys when going to LOCAL. They then check that the new store decrypts under the merged config.
 */
package com.vallalor.keymanagement.service.manager;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.keymanagement.audit.AuditLogger;
import com.vallalor.keymanagement.audit.IAuditLogger;
import com.vallalor.keymanagement.config.KmsConfig;
import com.vallalor.keymanagement.constants.ConfigConstants;
import com.vallalor.keymanagement.constants.KmsMode;
import com.vallalor.keymanagement.data.IKeyManagementBackendInfo;
import com.vallalor.keymanagement.data.IKeyManagementStore;
import com.vallalor.keymanagement.data.IMasterKey;
import com.vallalor.keymanagement.data.KeyManagementBackendInfoBuilder;
import com.vallalor.keymanagement.data.KeyManagementStoreBuilder;
import com.vallalor.keymanagement.exceptions.TableauKMSException;
import com.vallalor.keymanagement.keys.KeyManagementBackend;
import com.vallalor.keymanagement.keys.KeyPurpose;
import com.vallalor.keymanagement.keys.generation.MasterKeyGenerator;
import com.vallalor.keymanagement.messages.ErrorMessage;
import com.vallalor.keymanagement.service.manager.status.KeyManagementDataType;
import com.vallalor.keymanagement.service.manager.status.Mapper;
import com.vallalor.keymanagement.store.encryption.IEncryptedKeyManagementStore;
import com.vallalor.keymanagement.store.encryption.KeyManagementStoreAccessor;

import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * This class is used to generate and migrate encryption key stores.
 */
public final class KeyManagementStoreManager
{
    /**
     * Generates a KMS config used to initialize KMS.
     *
     * @return configuration for KMS
     */
    public static Map<String, String> generateConfigChangesToInitializeKms(Function<String, String> configFetcher)
    {
        // Generates a store holding one new writable key and encrypts it under the current config;
        // its config changes are read before wipe is called on it.
        IEncryptedKeyManagementStore encryptedStore = generateSerializedKeyManagementStore(configFetcher);
        Map<String,String> configKeys = encryptedStore.getConfigChanges();
        encryptedStore.wipe();
        String initialKmsMode  = configFetcher.apply("kms.mode");

        // A missing or empty kms.mode means a new setup starts in the default LOCAL mode.
        if(Strings.isNullOrEmpty(initialKmsMode)) {
            initialKmsMode = DEFAULT_INITIAL_KMS_MODE;
        }

        // kms.mode is put first and the store's changes after it; Guava's ImmutableMap builder
        // throws on duplicate keys at build, so the store's changes must not contain kms.mode.
        return ImmutableMap.<String, String>builder()
                .put("kms.mode", initialKmsMode)
                .putAll(configKeys)
                .build();
    }

    /**
     * Generates new key store configs by rotating the master keys.
     *
     * @return configuration for KMS
     */
    public static Map<String, String> generateConfigChangesToRotateKms(Function<String, String> configFetcher)
    {
        // Reads the store with the current config, demotes its preferred key, adds a new writable
        // key and re-encrypts with that same config; config changes are taken before wipe.
        IEncryptedKeyManagementStore encryptedStore = rotateMasterKey(configFetcher);
        Map<String,String> configKeys = encryptedStore.getConfigChanges();
        encryptedStore.wipe();
        return configKeys;
    }

    /**
     * Generates a key store under a primary cluster's encryption settings using a backup cluster's key store.
     *
     * @return configuration for KMS
     */
    public static Map<String, String> generateConfigChangesForJoinedKms(Function<String, String> primaryConfig, Function<String, String> backupConfig)
    {
        // The backup store is decrypted with the backup settings, but the joined store is
        // encrypted with the primary settings, so the returned changes are for the primary
        // cluster.
        IEncryptedKeyManagementStore encryptedStore = joinKeyManagementStores(
                KmsConfig.fromFunction(primaryConfig), KmsConfig.fromFunction(backupConfig));
        Map<String,String> configKeys = encryptedStore.getConfigChanges();
        encryptedStore.wipe();
        return configKeys;
    }

    /**
     * Generates key store configs that replace the current kms config.
     *
     * @return configuration for KMS
     */
    public static Map<String, String> generateConfigChangesToMigrateKms(Function<String, String> configFetcher, SwitchKmsModeParam param)
    {
        KmsConfig kmsConfig = KmsConfig.fromFunction(configFetcher);
        IEncryptedKeyManagementStore encryptedStore;

        // Any failure while rotating or re-encrypting is rethrown as FAILED_TO_SWITCH_KMS_MODE
        // with the requested mode. This includes the blocked LOCAL to LOCAL switch.
        try {
            encryptedStore = migrateKmsConfigurations(kmsConfig, param);
        } catch (Exception e) {
            throw new TableauKMSException(e, ErrorMessage.FAILED_TO_SWITCH_KMS_MODE, param.getKmsMode(), e.getMessage());
        }
        // Copied into a mutable map so the requested keys can overwrite same-named store changes.
        // For example, the param's kms.mode replaces any kms.mode the store produced.
        Map<String,String> configChanges = new HashMap<>(encryptedStore.getConfigChanges());
        configChanges.putAll(param.getConfigKeys());

        // Cleanup runs after the param keys are merged, so its blank values win over anything the
        // param set for the same keys.
        if(isSwitchingToLocalMode(param)) {
            applyLocalModeCleanupConfigChanges(kmsConfig, configChanges);
        }
        // The store is wiped only after its changes have been copied into configChanges.
        encryptedStore.wipe();

        // Only decryption is checked and its result is discarded. A non-empty new value wins,
        // while a missing or empty one falls back to the current value; this includes the blanks
        // written by the local cleanup. A failure here is reported as
        // FAILED_TO_SWITCH_KMS_MODE_CANNOT_DECRYPT and no changes are returned.
        try {
            //Sanity check: validate that the store can be read using the new config values, falling back to the old config where no new value is set.
            STORE_EXTRACTOR.fetchSerializedStoreFromConfig(KmsConfig.fromFunction(((key) -> {
                if(!Strings.isNullOrEmpty(configChanges.get(key))) {
                    return configChanges.get(key);
                }
                return kmsConfig.get(key);
            })));
            return configChanges;
        } catch (Exception e) {
            throw new TableauKMSException(e, ErrorMessage.FAILED_TO_SWITCH_KMS_MODE_CANNOT_DECRYPT, param.getKmsMode(), e.getMessage());
        }
    }

    /**
     * This ensures that if we switch from a cloud KMS (EX: AWS) to LOCAL, all configurations for the cloud KMS are removed.
     */
    @VisibleForTesting
    static void applyLocalModeCleanupConfigChanges(KmsConfig configFetcher, Map<String, String> configChanges) {
        // Only keys that currently hold a non-empty value are blanked; an absent or already empty
        // key gets no entry. Example: if exactly one cloud-only key is set, configChanges gains
        // just that key, mapped to an empty string.
        for(String key: ConfigConstants.CLOUD_ONLY_CONFIG_KEYS) {
            if(!Strings.isNullOrEmpty(configFetcher.get(key))) {
                configChanges.put(key, "");
            }
        }
    }

    public static KeyManagementDataType parseKeyManagementData(Function<String, String> config)
    {
        return Mapper.getKmsStoreFromConfig(KmsConfig.fromFunction(config));
    }

    /**
     * Same as parseKeyManagementData except that false is passed as Mapper's second argument.
     */
    public static KeyManagementDataType parseAndSummarizeKeyManagementData(Function<String, String> config)
    {
        return Mapper.getKmsStoreFromConfig(KmsConfig.fromFunction(config), false);
    }

    /**
     * Checks if we are currently in local mode and if we are try to switch to local mode. This will throw an exception to indicate that this switch is not valid.
     */
    public static void assertIsValidModeSwitch(Function<String, String> configFetcher, SwitchKmsModeParam param)
    {
        // Only LOCAL to LOCAL is blocked; every other pair passes, including AWS to AWS. The
        // current mode comes from the existing config, the target mode from param.
        if(KeyManagementStoreAccessor.getKmsMode(KmsConfig.fromFunction(configFetcher)) == KmsMode.LOCAL && param.getKmsMode() == KmsMode.LOCAL) {
            throw new TableauKMSException(ErrorMessage.BLOCKED_LOCAL_TO_LOCAL);
        }
    }

    public static boolean isSubjectToLicensing(Function<String, String> config, SwitchKmsModeParam params) {
        // True exactly when the requested mode is AWS or AZURE, so a switch to LOCAL is never
        // licensed.
        if(MODES_SUBJECT_TO_LICENSING.contains(params.getKmsMode())) {
            return true;
        }
        return false;
    }

    public static boolean isUsingALicensedMode(Function<String, String> config) {
        KmsConfig kmsConfig = KmsConfig.fromFunction(config);

        // Same test as above, applied to the mode currently stored in the config rather than a
        // requested one.
        if(MODES_SUBJECT_TO_LICENSING.contains(KeyManagementStoreAccessor.getKmsMode(kmsConfig))) {
            return true;
        }
        return false;
    }

    /**
     * Adds a newly generated read-only master key to the store.
     *
     * @return new config changes
     */
    public static NewMkAdditionResult addReadOnlyKeyToStore(Function<String, String> configFetcher) {
        KmsConfig kmsConfig = KmsConfig.fromFunction(configFetcher);
        // The decrypted bytes are parsed before the zero-fill, since the array holds only zeros
        // afterwards.
        byte[] serializedStore = STORE_EXTRACTOR.fetchSerializedStoreFromConfig(kmsConfig);
        IKeyManagementStore oldStore = KeyManagementStoreBuilder.parseFrom(serializedStore);
        wipeByteArray(serializedStore);

        KeyManagementStoreBuilder builder = KeyManagementStoreBuilder.get();
        // Every existing backend is copied unchanged, so the current write key keeps its write
        // status.
        oldStore.getAllBackEnds().values().stream()
                .forEach(builder::addKMSBackendInfo);

        // The fresh key is created writable and then demoted at once, so the store gains one
        // read-only key and two audit entries are logged for it.
        IKeyManagementBackendInfo newKey = createReadOnlyCopyOfBackend(createTableauKmsData());
        builder.addKMSBackendInfo(newKey);

        // Encrypted under the unchanged current config. The id returned alongside is the value
        // promoteReadOnlyKey takes as promotedKeyId.
        return new NewMkAdditionResult(STORE_EXTRACTOR.encryptStore(kmsConfig, builder.build().serialize()), newKey.getId());
    }

    /**
     * Promotes an existing readonly master key to write key.
     *
     * @return new config changes
     */
    public static IEncryptedKeyManagementStore promoteReadOnlyKey(Function<String, String> configFetcher, UUID promotedKeyId) {
        KmsConfig kmsConfig = KmsConfig.fromFunction(configFetcher);
        byte[] serializedStore = STORE_EXTRACTOR.fetchSerializedStoreFromConfig(kmsConfig);
        IKeyManagementStore oldStore = KeyManagementStoreBuilder.parseFrom(serializedStore);
        wipeByteArray(serializedStore);

        KeyManagementStoreBuilder builder = KeyManagementStoreBuilder.get();

        // Read from the old store before rebuilding; this is the backend that gets demoted below.
        UUID currentWriteKeyId = oldStore.getCurrentPreferredKMSBackEndID();

        // For each backend the two maps run in this order: the current write key is turned
        // read-only first, then the backend whose id matches promotedKeyId is made writable. All
        // other backends pass through unchanged.
        oldStore.getAllBackEnds().values().stream()
                .map(bi -> bi.getId().equals(currentWriteKeyId) ? createReadOnlyCopyOfBackend(bi): bi)
                .map(bi -> bi.getId().equals(promotedKeyId) ? createWriteCopyOfBackend(bi) : bi)
                .forEach(builder::addKMSBackendInfo);

        return STORE_EXTRACTOR.encryptStore(kmsConfig, builder.build().serialize());
    }

    /**
     * Generates and encrypts a new key store.
     *
     * @return encrypted key store
     */
    @VisibleForTesting
    public static IEncryptedKeyManagementStore generateSerializedKeyManagementStore(Function<String, String> configFetcher)
    {
        // The store holds exactly one backend, a newly generated writable key; no existing store
        // is read.
        IKeyManagementBackendInfo tableauKmsInfo = createTableauKmsData();
        IKeyManagementStore kmsStore = KeyManagementStoreBuilder.get()
                .addKMSBackendInfo(tableauKmsInfo)
                .build();
        return STORE_EXTRACTOR.encryptStore(KmsConfig.fromFunction(configFetcher), kmsStore.serialize());
    }

    /**
     * Generates a new master key and rebuilds a key store with only one write key.
     *
     * @return encrypted key store
     */
    @VisibleForTesting
    public static IEncryptedKeyManagementStore rotateMasterKey(Function<String, String> configFetcher)
    {
        KmsConfig kmsConfig = KmsConfig.fromFunction(configFetcher);
        // The old store is decrypted and the rotated one encrypted with the same config.
        byte[] rotatedStore = rotateMasterKeyStore(kmsConfig);
        return STORE_EXTRACTOR.encryptStore(kmsConfig, rotatedStore);
    }

    private static IEncryptedKeyManagementStore migrateKmsConfigurations(KmsConfig configFetcher, SwitchKmsModeParam param) {
        // The LOCAL to LOCAL check runs before any store is read.
        assertIsValidModeSwitch(configFetcher::get, param);

        // Rotation reads the existing store with the current config, without the param overrides.
        byte[] rotatedStore = rotateMasterKeyStore(configFetcher);

        // Param keys override by presence, not content. A key the param holds with an empty value
        // still replaces the current value, unlike the non-empty rule in the later decryption
        // check.
        KmsConfig configWithOverrides = KmsConfig.fromFunction((key -> {
            if (param.getConfigKeys().containsKey(key)) {
                return param.getConfigKeys().get(key);
            }
            return configFetcher.get(key);
        }));
        return STORE_EXTRACTOR.encryptStore(configWithOverrides, rotatedStore);
    }

    private static byte[] rotateMasterKeyStore(KmsConfig configFetcher) {
        // The decrypted bytes are zero-filled right after parsing.
        byte[] serializedStore = STORE_EXTRACTOR.fetchSerializedStoreFromConfig(configFetcher);
        IKeyManagementStore oldStore = KeyManagementStoreBuilder.parseFrom(serializedStore);
        wipeByteArray(serializedStore);

        KeyManagementStoreBuilder builder = KeyManagementStoreBuilder.get();

        // Every backend is kept and only the current preferred one is demoted. Example: A
        // (writable, preferred) and B (read-only) become A read-only and B read-only, plus a new
        // writable key C.
        UUID currentWriteKey = oldStore.getCurrentPreferredKMSBackEndID();

        oldStore.getAllBackEnds().values().stream()
                .map(bi -> bi.getId().equals(currentWriteKey) ? createReadOnlyCopyOfBackend(bi) : bi)
                .forEach(builder::addKMSBackendInfo);

        builder.addKMSBackendInfo(createTableauKmsData());

        // Returns unencrypted serialized bytes; both callers pass them straight to encryptStore.
        return builder.build().serialize();
    }

    /**
     * Generates a new key store using keys and data from whatever is set in both (EX: cloud + backup)
     *
     * @return encrypted key store
     */
    @VisibleForTesting
    public static IEncryptedKeyManagementStore joinKeyManagementStores(KmsConfig primaryConfig, KmsConfig backupConfig)
    {
        byte[] serializedPrimaryStore;
        // Each store is decrypted separately so a failure names the side that could not be read:
        // FAILED_TO_DECRYPT_KMS_DATA for the primary, the _FROM_BACKUP message for the backup.
        try {
            serializedPrimaryStore = STORE_EXTRACTOR.fetchSerializedStoreFromConfig(primaryConfig);
        } catch (Exception e) {
            throw new TableauKMSException(e, ErrorMessage.FAILED_TO_DECRYPT_KMS_DATA, e.getMessage());
        }
        byte[] serializedBackupStore;
        try {
            serializedBackupStore = STORE_EXTRACTOR.fetchSerializedStoreFromConfig(backupConfig);
        } catch (Exception e) {
            throw new TableauKMSException(e, ErrorMessage.FAILED_TO_DECRYPT_KMS_DATA_FROM_BACKUP, e.getMessage());
        }

        // Both arrays are parsed before either one is zero-filled.
        IKeyManagementStore primaryStore = KeyManagementStoreBuilder.parseFrom(serializedPrimaryStore);
        IKeyManagementStore backupStore = KeyManagementStoreBuilder.parseFrom(serializedBackupStore);

        wipeByteArray(serializedPrimaryStore);
        wipeByteArray(serializedBackupStore);

        KeyManagementStoreBuilder builder = KeyManagementStoreBuilder.get();
        // Primary backends are added unchanged, so the primary's write key stays writable.
        primaryStore.getAllBackEnds().values().stream().forEach(builder::addKMSBackendInfo);
        // Backup backends with new ids are imported, and any writable one is demoted so that no
        // backup key becomes a write key. Example: primary {A writable} and backup {A, B writable}
        // give {A writable, B read-only}. B is audited as imported and A is warned as a skipped
        // duplicate.
        backupStore.getAllBackEnds().values().stream()
                .filter(bi -> !primaryStore.getAllBackEnds().containsKey(bi.getId()))
                .map(bi -> bi.isAllowedToWrite() ? createReadOnlyCopyOfBackend(bi) : bi)
                .forEach(bi -> {
                    builder.addKMSBackendInfo(bi);
                    LOGGER.audit("Imported key "+ bi.getId().toString());
                });
        // Duplicates are matched by id only, and the primary's copy is kept.
        backupStore.getAllBackEnds().values().stream()
                .filter(bi -> primaryStore.getAllBackEnds().containsKey(bi.getId()))
                .forEach(bi -> LOGGER.warn("Skipped duplicate Master Key "+ bi.getId().toString()));

        // The joined store is encrypted under the primary config only.
        return STORE_EXTRACTOR.encryptStore(primaryConfig, builder.build().serialize());
    }

    private static IKeyManagementBackendInfo createTableauKmsData()
    {
        // Each call makes a fresh AES-GCM-256 key for extract encryption and gives it a random
        // UUID.
        IMasterKey masterKey = MasterKeyGenerator.generateKey(EncryptionAlgorithm.AES_GCM_256, KeyPurpose.EXTRACT_ENCRYPTION);
        // One instant is captured so the initialization and first-write times are identical.
        Instant creationTime = Instant.now();
        // With Instant.MAX as the expiration the key has no reachable expiry time, and it starts
        // out writable.
        IKeyManagementBackendInfo tableauKmsInfo = KeyManagementBackendInfoBuilder.get()
                .withMasterKey(masterKey)
                .withBackendType(KeyManagementBackend.TABLEAU)
                .withExpirationTime(Instant.MAX)
                .withFirstTransitionToWrite(creationTime)
                .withInitializationTime(creationTime)
                .withIsReadWrite(true)
                .withId(UUID.randomUUID())
                .build();
        LOGGER.audit("Created Tableau KMS back-end with ID " + tableauKmsInfo.getId());
        return tableauKmsInfo;
    }


    private static IKeyManagementBackendInfo createReadOnlyCopyOfBackend(IKeyManagementBackendInfo keyManagementBackendInfo) {
        // Copies the backend with writing disabled and stamps the read-only transition with the
        // current time.
        IKeyManagementBackendInfo newTableauKmsInfo = KeyManagementBackendInfoBuilder.get()
                .withCopyOf(keyManagementBackendInfo)
                .withIsReadWrite(false)
                .withTransitionToReadOnly(Instant.now())
                .build();
        LOGGER.audit("Marked Tableau KMS back-end with ID " + newTableauKmsInfo.getId() + " as read-only.");
        return newTableauKmsInfo;
    }

    private static IKeyManagementBackendInfo createWriteCopyOfBackend(IKeyManagementBackendInfo keyManagementBackendInfo) {
        // The inverse of the read-only copy: enables writing and sets the first-write transition
        // time to now.
        IKeyManagementBackendInfo newTableauKmsInfo = KeyManagementBackendInfoBuilder.get()
                .withCopyOf(keyManagementBackendInfo)
                .withIsReadWrite(true)
                .withFirstTransitionToWrite(Instant.now())
                .build();
        LOGGER.audit("Marked Tableau KMS back-end with ID " + newTableauKmsInfo.getId() + " as primary key.");
        return newTableauKmsInfo;
    }

    private static void wipeByteArray(byte[] array) {
        // Overwrites the decrypted store bytes in place, so any later read of the same array sees
        // only zeros.
        Arrays.fill(array, (byte) 0);
    }

    private static boolean isSwitchingToLocalMode(SwitchKmsModeParam param) {
        return param.getKmsMode() == KmsMode.LOCAL;
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private KeyManagementStoreManager() {}

    public static final String PERSISTENT_STORE_CONFIG_KEY = "kms.persistent_store";
    /**
     * Kept as the enum's string form because it is written as the kms.mode config value.
     */
    private static final String DEFAULT_INITIAL_KMS_MODE = KmsMode.LOCAL.toString();

    private static final IAuditLogger LOGGER = new AuditLogger(KeyManagementStoreManager.class);
    /**
     * Every decryption and encryption of a store in this class goes through this one accessor.
     */
    private static final KeyManagementStoreAccessor STORE_EXTRACTOR = new KeyManagementStoreAccessor();
    /**
     * Only the AWS and AZURE modes count as licensed.
     */
    private static final Set<KmsMode> MODES_SUBJECT_TO_LICENSING = ImmutableSet.of(KmsMode.AWS, KmsMode.AZURE);
}
