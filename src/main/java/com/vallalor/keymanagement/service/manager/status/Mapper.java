/*
 * Builds a KeyManagementDataType report from a KmsConfig by reading the configured mode and that
 * mode's backend settings, then loading the serialized key store and encrypting it once. If either
 * step fails, the report ends early with ERROR status and a localized message, keeping the mode
 * and backend fields already set. On success it parses the store, reports the current preferred
 * backend as the encrypting key and every other backend as a decrypt-only key, newest demotion
 * first. The one-argument overload asks for the full list; the verbose flag matters only when more
 * than MAX_KEY_SUBSET decrypt-only keys exist.
 */
package com.vallalor.keymanagement.service.manager.status;

import com.vallalor.keymanagement.audit.AuditLogger;
import com.vallalor.keymanagement.audit.IAuditLogger;
import com.vallalor.keymanagement.backend.TableauKeyManager;
import com.vallalor.keymanagement.config.KmsConfig;
import com.vallalor.keymanagement.data.IKeyManagementBackendInfo;
import com.vallalor.keymanagement.data.IKeyManagementStore;
import com.vallalor.keymanagement.data.KeyManagementStoreBuilder;
import com.vallalor.keymanagement.messages.UserFacingStrings;
import com.vallalor.keymanagement.store.encryption.KeyManagementStoreAccessor;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class Mapper {

    private static final String FAILED_TO_DECRYPT_MESSAGE_KEY = "errors.kms.failed_to_decrypt_kms_data";
    private static final String FAILED_TO_ENCRYPT_MESSAGE_KEY = "errors.kms.failed_to_encrypt_kms_data";
    private static final IAuditLogger LOGGER = new AuditLogger(TableauKeyManager.class);
    /**
     * Makes the one-argument overload list every decrypt-only key.
     */
    private static final boolean VERBOSE_OPTION_AS_DEFAULT = true;
    public static final UserFacingStrings STRINGS = new UserFacingStrings();
    /**
     * Most decrypt-only keys listed when verbose is false; the total count is still reported in
     * full.
     */
    public static final int MAX_KEY_SUBSET = 10;
    public static KeyManagementDataType getKmsStoreFromConfig(KmsConfig config) {
        return getKmsStoreFromConfig(config, VERBOSE_OPTION_AS_DEFAULT);
    }

    public static KeyManagementDataType getKmsStoreFromConfig(KmsConfig config, boolean verbose) {

        // Converts the accessor's mode through its string form; fromValue throws if that string
        // names none of LOCAL, AWS or AZURE.
        KeyManagementModeType mode = KeyManagementModeType.fromValue(KeyManagementStoreAccessor.getKmsMode(config).toString());
        KeyManagementDataType result = new KeyManagementDataType()
                .setStatus(KeyManagementStatusType.OK)
                .setMode(mode);

        switch (mode) {
            case AWS:
                result.setRmkId(config.get("kms.aws.root_master_key_id"))
                        .setCmkArn(config.get("kms.aws.cmk_arn"))
                        .setCmkRegion(config.get("kms.aws.region"));
                break;
            case AZURE:
                result.setRmkId(config.get("kms.azure.root_master_key_id"))
                        .setAzureKeyVault(config.get("kms.azure.key_vault"))
                        .setAzureKeyName(config.get("kms.azure.key_name"));
                break;
            case LOCAL:
                // in the local case, we don't need to do anything different based on mode
                break;
            // Guards any mode value that has no case above.
            default:
                throw new IllegalStateException("Can't handle KMS mode " + mode);
        }

        byte[] serializedStore;
        try {
            // Any exception while fetching becomes an ERROR report whose localized text includes
            // the exception message.
            serializedStore = new KeyManagementStoreAccessor().fetchSerializedStoreFromConfig(config);
        } catch (Exception e) {
            result.setStatus(KeyManagementStatusType.ERROR);
            result.setErrorMessage(
                    STRINGS.getString(FAILED_TO_DECRYPT_MESSAGE_KEY, e.getMessage()));
            return result;
        }

        try {
            // The encrypted output is discarded; this call only establishes whether the store can
            // be encrypted with the current config before any keys are reported.
            new KeyManagementStoreAccessor().encryptStore(config, serializedStore);
        } catch (Exception e) {
            result.setStatus(KeyManagementStatusType.ERROR);
            result.setErrorMessage(
                    STRINGS.getString(FAILED_TO_ENCRYPT_MESSAGE_KEY, e.getMessage()));
            return result;
        }

        // Parsing runs only after both steps succeed, and a failure here is not caught, so it
        // propagates to the caller instead of becoming an ERROR report.
        IKeyManagementStore keyManagementStore = KeyManagementStoreBuilder.parseFrom(serializedStore);
        IKeyManagementBackendInfo mek = keyManagementStore.getInfoForCurrentPreferredBackEnd();
        LOGGER.audit("Adding data about the MEK with ID " + mek.getId());
        // No decrypt-only time is set on the encrypting key, so that optional attribute stays
        // null.
        MasterEncryptionKeyDataType encryptingMek = new MasterEncryptionKeyDataType().setId(mek.getId().toString())
                .setCreationTime(mek.getInitializationTime().toString())
                .setFirstTransitionToEncryptAndDecryptTime(mek.getFirstTransitionToWrite().toString());

        List<MasterEncryptionKeyDataType> decryptOnlyMeks = new LinkedList<>();
        keyManagementStore.getAllBackEnds()
                .forEach((k, v) -> {
                    // Skips the current preferred backend, which is already reported as the
                    // encrypting key, so it never also appears as decrypt-only.
                    if (k.equals(keyManagementStore.getCurrentPreferredKMSBackEndID())) {
                        return;
                    }
                    LOGGER.audit("Adding data about the MEK with ID " + k);
                    decryptOnlyMeks.add(new MasterEncryptionKeyDataType()
                            .setId(k.toString())
                            .setCreationTime(v.getInitializationTime().toString())
                            .setFirstTransitionToEncryptAndDecryptTime(v.getFirstTransitionToWrite().toString())
                            .setTransitionToDecryptOnlyTime(v.getTransitionToReadOnly().toString()));
                });
        // Counted before truncation, so a caller can see how many keys were left out.
        result.setTotalDecryptOnlyKeysAvailable(decryptOnlyMeks.size());
        List<MasterEncryptionKeyDataType> sortedDecryptOnlyMeks = new ArrayList<>(decryptOnlyMeks);
        // The comparator re-parses the stored time strings with Instant.parse, so each must be
        // ISO-8601 text or sorting throws DateTimeParseException.
        if (!sortedDecryptOnlyMeks.isEmpty()) {
            // most recently demoted keys first
            sortedDecryptOnlyMeks.sort((m1, m2) -> Instant.parse(m2.getTransitionToDecryptOnlyTime()).compareTo(
                    Instant.parse(m1.getTransitionToDecryptOnlyTime())));
            // Example: 14 decrypt-only keys with verbose false keeps the 10 most recently demoted;
            // subList returns a view, which setDecryptOnlyKeys then copies.
            if (!verbose && sortedDecryptOnlyMeks.size() > MAX_KEY_SUBSET) {
                sortedDecryptOnlyMeks = sortedDecryptOnlyMeks.subList(0, MAX_KEY_SUBSET);
            }
        }
        result.setEncryptAndDecryptKey(encryptingMek)
                .setDecryptOnlyKeys(sortedDecryptOnlyMeks);
        return result;
    }
}
