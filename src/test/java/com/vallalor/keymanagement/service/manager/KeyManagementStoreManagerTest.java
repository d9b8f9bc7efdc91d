/*
 * Exercises KeyManagementStoreManager's config-change generators for local mode: initialize,
 * rotate, join a backup, validate mode switches, report status, add and promote a read-only key,
 * and answer licensing questions. Every generator reads the current config through a lookup such
 * as config::get and returns changes. The test merges those changes with putAll, then parses
 * kms.persistent_store again to inspect the result. Because each call reads only what the lookup
 * shows, a change that was not merged is invisible to the next call.
 */
package com.vallalor.keymanagement.service.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.keymanagement.data.IKeyManagementBackendInfo;
import com.vallalor.keymanagement.data.IKeyManagementStore;
import com.vallalor.keymanagement.data.KeyManagementBackendInfoBuilder;
import com.vallalor.keymanagement.data.KeyManagementStoreBuilder;
import com.vallalor.keymanagement.exceptions.TableauKMSException;
import com.vallalor.keymanagement.messages.ErrorMessage;
import com.vallalor.keymanagement.service.manager.status.KeyManagementDataType;
import com.vallalor.keymanagement.service.manager.status.KeyManagementModeType;
import com.vallalor.keymanagement.service.manager.status.KeyManagementStatusType;
import com.vallalor.keymanagement.service.manager.status.MasterEncryptionKeyDataType;

import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class KeyManagementStoreManagerTest {

    /**
     * The result is copied into a HashMap so that later steps can putAll generated changes and put
     * single keys into it.
     */
    private static Map<String, String> initializedConfig() {
        return new HashMap<>(KeyManagementStoreManager.generateConfigChangesToInitializeKms(key -> null));
    }

    /** Local mode keeps the store as Base64 of its serialized form. */
    private static IKeyManagementStore store(Map<String, String> config) {
        // A value outside the Base64 alphabet makes the decoder throw IllegalArgumentException
        // before parseFrom runs.
        return KeyManagementStoreBuilder.parseFrom(Base64.getDecoder().decode(config.get("kms.persistent_store")));
    }

    @Test
    void initializeWritesLocalModeAndAStoreWithOneWriteKey() {
        Map<String, String> config = initializedConfig();

        assertEquals("local", config.get("kms.mode"));
        IKeyManagementStore store = store(config);
        // After initialization there must be exactly one backend, and that backend is the writer.
        assertEquals(1, store.getAllBackEnds().size());
        assertTrue(store.getInfoForCurrentPreferredBackEnd().isAllowedToWrite());
    }

    @Test
    void rotateDemotesTheWriteKeyAndAddsANewOne() {
        Map<String, String> config = initializedConfig();
        UUID oldKey = store(config).getCurrentPreferredKMSBackEndID();

        // Rotation reads the store through config::get. putAll then replaces kms.persistent_store
        // with the rotated store, so the next store(config) call sees it.
        config.putAll(KeyManagementStoreManager.generateConfigChangesToRotateKms(config::get));

        IKeyManagementStore rotated = store(config);
        assertEquals(2, rotated.getAllBackEnds().size());
        assertFalse(rotated.getAllBackEnds().get(oldKey).isAllowedToWrite());
        // Being later than Instant.EPOCH shows that the demotion time was actually stamped.
        assertTrue(rotated.getAllBackEnds().get(oldKey).getTransitionToReadOnly().isAfter(Instant.EPOCH));
        assertTrue(rotated.getInfoForCurrentPreferredBackEnd().isAllowedToWrite());
        assertFalse(rotated.getCurrentPreferredKMSBackEndID().equals(oldKey));
    }

    @Test
    void joinKeepsThePrimaryWriteKeyAndImportsTheBackupKeysReadOnly() {
        Map<String, String> primary = initializedConfig();
        Map<String, String> backup = initializedConfig();
        UUID primaryKey = store(primary).getCurrentPreferredKMSBackEndID();
        UUID backupKey = store(backup).getCurrentPreferredKMSBackEndID();

        // The primary lookup comes first and the backup second. The test expects the primary
        // writer to stay preferred and the backup's key to be imported read-only.
        primary.putAll(KeyManagementStoreManager.generateConfigChangesForJoinedKms(primary::get, backup::get));

        IKeyManagementStore joined = store(primary);
        assertEquals(primaryKey, joined.getCurrentPreferredKMSBackEndID());
        assertFalse(joined.getAllBackEnds().get(backupKey).isAllowedToWrite());

        // Joined directly, the side whose write key was initialized first keeps the writer, and the
        // other side's writer is demoted with its transition stamped.
        IKeyManagementStore older = KeyManagementStoreBuilder.get().addKMSBackendInfo(KeyManagementBackendInfoBuilder.get()
                .withCopyOf(store(backup).getInfoForCurrentPreferredBackEnd())
                .withInitializationTime(Instant.now().minusSeconds(3600)).build()).build();
        // This store is initialized now, so its writer's initialization time is about an hour
        // later than that of older.
        IKeyManagementStore newer = store(initializedConfig());
        // The older store is passed in as the argument, not used as the receiver. The test expects
        // backupKey to win, which means withCopyOf must keep the backup writer's ID.
        IKeyManagementStore direct = newer.joinedWithDataFrom(older);
        assertEquals(backupKey, direct.getCurrentPreferredKMSBackEndID());
        IKeyManagementBackendInfo demoted = direct.getAllBackEnds().get(newer.getCurrentPreferredKMSBackEndID());
        assertFalse(demoted.isAllowedToWrite());
        assertTrue(demoted.getTransitionToReadOnly().isAfter(Instant.EPOCH));
    }

    @Test
    void joinNamesTheClusterWhoseStoreCannotBeRead() {
        Map<String, String> primary = initializedConfig();
        Map<String, String> broken = new HashMap<>();
        // The space and the exclamation mark are outside the Base64 alphabet, so reading the
        // backup store fails at decoding. The test expects the error to name the backup cluster
        // rather than the primary.
        broken.put("kms.persistent_store", "not base64!");

        TableauKMSException e = assertThrows(TableauKMSException.class,
                () -> KeyManagementStoreManager.generateConfigChangesForJoinedKms(primary::get, broken::get));
        assertEquals(ErrorMessage.FAILED_TO_DECRYPT_KMS_DATA_FROM_BACKUP, e.getErrorMessage());
        assertTrue(e.getMessage().startsWith("Could not decrypt the key management store of the backup cluster"));
    }

    @Test
    void modeSwitchRefusesLocalToLocalAndWrongParameters() {
        Map<String, String> config = initializedConfig();
        // This request carries only a mode, and that mode equals the config's current local mode.
        SwitchKmsModeParam toLocal = new SwitchKmsModeParam.Builder().withMode("local").build();

        TableauKMSException blocked = assertThrows(TableauKMSException.class,
                () -> KeyManagementStoreManager.assertIsValidModeSwitch(config::get, toLocal));
        assertEquals(ErrorMessage.BLOCKED_LOCAL_TO_LOCAL, blocked.getErrorMessage());
        // The same request sent through the migration generator surfaces as
        // FAILED_TO_SWITCH_KMS_MODE, not as BLOCKED_LOCAL_TO_LOCAL.
        TableauKMSException wrapped = assertThrows(TableauKMSException.class,
                () -> KeyManagementStoreManager.generateConfigChangesToMigrateKms(config::get, toLocal));
        assertEquals(ErrorMessage.FAILED_TO_SWITCH_KMS_MODE, wrapped.getErrorMessage());

        TableauKMSException missing = assertThrows(TableauKMSException.class,
                () -> new SwitchKmsModeParam.Builder().withMode("aws").withAwsCmk("arn:aws:kms:us-east-1:1:key/k", null).build());
        assertEquals(ErrorMessage.PARAM_SHOULD_BE_SET, missing.getErrorMessage());
        TableauKMSException extra = assertThrows(TableauKMSException.class,
                () -> new SwitchKmsModeParam.Builder().withMode("local").withAzureKeyVault("kv", null).build());
        assertEquals(ErrorMessage.PARAM_SHOULD_NOT_BE_SET, extra.getErrorMessage());
        assertEquals("The value kv must not be given for local mode.", extra.getMessage());
    }

    @Test
    void statusReportsTheStoreKeys() {
        Map<String, String> config = initializedConfig();
        // One rotation leaves two backends, one writer and one decrypt-only, hence the counts of 1
        // below.
        config.putAll(KeyManagementStoreManager.generateConfigChangesToRotateKms(config::get));
        IKeyManagementStore store = store(config);

        KeyManagementDataType status = KeyManagementStoreManager.parseKeyManagementData(config::get);

        assertEquals(KeyManagementStatusType.OK, status.getStatus());
        assertEquals(KeyManagementModeType.LOCAL, status.getMode());
        // The status reports key IDs as the UUID's string form.
        assertEquals(store.getCurrentPreferredKMSBackEndID().toString(), status.getEncryptAndDecryptKey().getId());
        assertEquals(1, status.getDecryptOnlyKeys().size());
        assertEquals(1, status.getTotalDecryptOnlyKeysAvailable());
    }

    @Test
    void statusIsAnErrorWithAReadableMessageWhenTheStoreCannotBeRead() {
        Map<String, String> config = new HashMap<>();
        config.put("kms.mode", "local");
        // "%%%" cannot be Base64-decoded. Unlike the join case above, the test expects no
        // exception here but an ERROR status carrying a message.
        config.put("kms.persistent_store", "%%%");

        KeyManagementDataType status = KeyManagementStoreManager.parseKeyManagementData(config::get);

        assertEquals(KeyManagementStatusType.ERROR, status.getStatus());
        // The second argument is the failure message, so a mismatch prints the actual text.
        assertTrue(status.getErrorMessage().startsWith("Could not decrypt the key management store: "), status.getErrorMessage());
        // With an unreadable store, no current writer key can be reported, so the field stays
        // null.
        assertNull(status.getEncryptAndDecryptKey());
    }

    @Test
    void summaryListsTheTenMostRecentlyDemotedKeys() throws Exception {
        Map<String, String> config = initializedConfig();
        // Twelve rotations starting from one initial key give 13 backends: one writer and 12
        // decrypt-only keys, which matches the count of 12 asserted below.
        for (int i = 0; i < 12; i++) {
            config.putAll(KeyManagementStoreManager.generateConfigChangesToRotateKms(config::get));
            if (i == 0) {
                // The first demotion is stamped at least a second before the others.
                Thread.sleep(1100);
            }
        }
        // The earliest transition among the non-writers belongs to the initial key, which the
        // first rotation demoted.
        UUID firstDemoted = store(config).getAllBackEnds().values().stream()
                .filter(info -> !info.isAllowedToWrite())
                .min((a, b) -> a.getTransitionToReadOnly().compareTo(b.getTransitionToReadOnly()))
                .map(IKeyManagementBackendInfo::getId).get();

        KeyManagementDataType summary = KeyManagementStoreManager.parseAndSummarizeKeyManagementData(config::get);
        KeyManagementDataType full = KeyManagementStoreManager.parseKeyManagementData(config::get);

        // The summary still counts all 12 decrypt-only keys but lists only 10 of them, while the
        // full data lists all 12.
        assertEquals(12, summary.getTotalDecryptOnlyKeysAvailable());
        assertEquals(10, summary.getDecryptOnlyKeys().size());
        assertEquals(12, full.getDecryptOnlyKeys().size());
        assertTrue(summary.getDecryptOnlyKeys().stream().map(MasterEncryptionKeyDataType::getId)
                .noneMatch(firstDemoted.toString()::equals));
        // The full list is expected to end with the oldest demotion at index 11. Together with its
        // absence from the summary's ten, this fits a most-recent-first order.
        assertEquals(firstDemoted.toString(), full.getDecryptOnlyKeys().get(11).getId());
    }

    @Test
    void addedReadOnlyKeyCanBePromoted() {
        Map<String, String> config = initializedConfig();
        UUID oldKey = store(config).getCurrentPreferredKMSBackEndID();

        // The result carries both the store changes, through getKmsStore, and the new backend's
        // ID. The writer stays oldKey until the promotion below.
        NewMkAdditionResult added = KeyManagementStoreManager.addReadOnlyKeyToStore(config::get);
        config.putAll(added.getKmsStore().getConfigChanges());
        UUID newKey = added.getIdOfReadonlyStore();
        assertEquals(oldKey, store(config).getCurrentPreferredKMSBackEndID());
        assertFalse(store(config).getAllBackEnds().get(newKey).isAllowedToWrite());

        // Merging the promotion's changes makes newKey the writer and demotes the former writer.
        config.putAll(KeyManagementStoreManager.promoteReadOnlyKey(config::get, newKey).getConfigChanges());

        IKeyManagementStore promoted = store(config);
        assertEquals(newKey, promoted.getCurrentPreferredKMSBackEndID());
        assertFalse(promoted.getAllBackEnds().get(oldKey).isAllowedToWrite());
    }

    @Test
    void onlyCloudModesAreLicensed() {
        Map<String, String> config = initializedConfig();
        SwitchKmsModeParam toAzure = new SwitchKmsModeParam.Builder().withMode("azure").withAzureKeyVault("kv", "key").build();

        // isSubjectToLicensing judges the requested target mode, azure here. isUsingALicensedMode
        // reads kms.mode from config, so it turns true only after the value is changed to aws,
        // even though the stored keys are still the local ones.
        assertTrue(KeyManagementStoreManager.isSubjectToLicensing(config::get, toAzure));
        assertFalse(KeyManagementStoreManager.isUsingALicensedMode(config::get));
        config.put("kms.mode", "aws");
        assertTrue(KeyManagementStoreManager.isUsingALicensedMode(config::get));
    }
}
