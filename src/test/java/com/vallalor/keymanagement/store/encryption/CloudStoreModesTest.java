/*
 * Tests that the key management store can be written and read in aws and azure modes, and switched
 * between modes, against one CloudKmsStandIn HTTPS server that is started once before all tests
 * and stopped after them. Each test builds a mutable config map, merges in the changes that
 * KeyManagementStoreManager generates, and then reads the store back, either through the shared
 * accessor or by parsing the status. Every call reads the map through config::get, so a key added
 * after initialization is seen by the next fetch or parse. Failures are checked by the
 * ErrorMessage carried on the thrown exception, not by the exception's text.
 */
package com.vallalor.keymanagement.store.encryption;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.keymanagement.config.KmsConfig;
import com.vallalor.keymanagement.constants.ConfigConstants;
import com.vallalor.keymanagement.data.KeyManagementStoreBuilder;
import com.vallalor.keymanagement.exceptions.TableauKMSException;
import com.vallalor.keymanagement.messages.ErrorMessage;
import com.vallalor.keymanagement.service.manager.KeyManagementStoreManager;
import com.vallalor.keymanagement.service.manager.SwitchKmsModeParam;
import com.vallalor.keymanagement.service.manager.status.KeyManagementDataType;
import com.vallalor.keymanagement.service.manager.status.KeyManagementModeType;
import com.vallalor.keymanagement.service.manager.status.KeyManagementStatusType;
import com.vallalor.standin.CloudKmsStandIn;
import com.vallalor.standin.SalesforceKmsStandIn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Store encryption in aws and azure modes against the local CloudKmsStandIn, which the SDKs reach
 * through the hosts file, trust store and environment that the build gives the test JVM.
 */
class CloudStoreModesTest {
    private static final String PRIMARY_CMK = "arn:aws:kms:us-east-1:111122223333:key/primary";
    private static final String BACKUP_CMK = "arn:aws:kms:us-west-2:111122223333:key/backup";
    private static final String ROLE_BOUND_CMK = "arn:aws:kms:us-east-1:111122223333:key/role-bound";
    private static final String WRITER = "arn:aws:iam::111122223333:role/writer";
    private static final String READER = "arn:aws:iam::111122223333:role/reader";
    /**
     * One accessor is shared by every test; fetch and the Azure encrypt calls all go through it.
     */
    private static final KeyManagementStoreAccessor ACCESSOR = new KeyManagementStoreAccessor();

    private static CloudKmsStandIn s_standIn;

    @BeforeAll
    static void start() throws Exception {
        // The same file is passed as both store arguments with the password changeit, so the
        // server presents a certificate from the store that the test JVM is pointed at.
        String keyStore = System.getProperty("javax.net.ssl.trustStore");
        // Port 443 is where the SDKs connect by default. The two plain CMKs allow any caller. The
        // role-bound CMK allows GenerateDataKey only for WRITER and Decrypt only for READER. Each
        // role is granted only with its external ID. locked-key refuses every use.
        s_standIn = new CloudKmsStandIn(SalesforceKmsStandIn.sslContext(keyStore, keyStore, "changeit".toCharArray()), 443, List.of(
                "cmk=" + PRIMARY_CMK, "cmk=" + BACKUP_CMK,
                "cmk=" + ROLE_BOUND_CMK + ";GenerateDataKey=" + WRITER + ";Decrypt=" + READER,
                "role=" + WRITER + ";writer-id", "role=" + READER + ";reader-id",
                "vaultkey=kv/store-key", "vaultkey=kv/locked-key;forbidden"));
    }

    @AfterAll
    static void stop() {
        s_standIn.stop();
    }

    /**
     * The map is a HashMap rather than an immutable map, because tests add backup, role and mode
     * keys to it after this call.
     */
    private static Map<String, String> awsConfig(String cmkArn) {
        Map<String, String> config = new HashMap<>();
        config.put("kms.mode", "aws");
        config.put("kms.aws.access_token", "AKIALOCALEXAMPLE");
        config.put("kms.aws.secret_token", "local-secret");
        config.put("kms.aws.region", "us-east-1");
        config.put("kms.aws.cmk_arn", cmkArn);
        return config;
    }

    /**
     * The generator reads the map before the merge, and its changes then land in the same map,
     * which is returned so that calls can be chained.
     */
    private static Map<String, String> initialized(Map<String, String> config) {
        config.putAll(KeyManagementStoreManager.generateConfigChangesToInitializeKms(config::get));
        return config;
    }

    /**
     * A new KmsConfig is built on each call, so it reflects any edits made to the map since
     * initialization.
     */
    private static byte[] fetch(Map<String, String> config) {
        return ACCESSOR.fetchSerializedStoreFromConfig(KmsConfig.fromFunction(config::get));
    }

    /**
     * Only the exception type named in assertThrows passes; any other exception, or none, fails
     * the test before the message is compared.
     */
    private static void assertError(ErrorMessage expected, Executable executable) {
        assertEquals(expected, assertThrows(TableauKMSException.class, executable).getErrorMessage());
    }

    @Test
    void secondaryCmkEnvelopeIsWrittenAndReadsBackTheSameStore() {
        Map<String, String> config = awsConfig(PRIMARY_CMK);
        config.put("kms.aws.region_bak", "us-west-2");
        config.put("kms.aws.cmk_arn_bak", BACKUP_CMK);
        initialized(config);
        // The copy keeps every primary value, and then each listed key takes the value of its
        // "_bak" twin, so the fetch below can only use the backup settings.
        Map<String, String> secondaryOnly = new HashMap<>(config);
        AwsKmsEncryptionEnvelopeAccessor.CONFIG_KEYS_WITH_SECONDARIES.forEach(key -> secondaryOnly.put(key, config.get(key + "_bak")));

        // Both routes must give byte-identical serialized stores, so the envelope under the backup
        // CMK holds exactly the store that was written under the primary.
        assertArrayEquals(fetch(config), fetch(secondaryOnly));
        KeyManagementDataType status = KeyManagementStoreManager.parseKeyManagementData(config::get);
        assertEquals(KeyManagementStatusType.OK, status.getStatus());
        assertEquals(KeyManagementModeType.AWS, status.getMode());
        // The reported ID must equal the root_master_key_id value that initialization wrote into
        // the map.
        assertEquals(config.get("kms.aws.root_master_key_id"), status.getRmkId());
    }

    @Test
    void unknownCmkAndWrongEncryptionContextBecomeTheirMessages() {
        Map<String, String> unknownCmk = awsConfig("arn:aws:kms:us-east-1:111122223333:key/unknown");
        // An unknown primary ARN and an unknown backup ARN must both fail initialization with the
        // same message.
        assertError(ErrorMessage.AWS_KMS_INVALID_ARN, () -> initialized(unknownCmk));
        Map<String, String> unknownBackupCmk = awsConfig(PRIMARY_CMK);
        unknownBackupCmk.put("kms.aws.region_bak", "us-west-2");
        unknownBackupCmk.put("kms.aws.cmk_arn_bak", "arn:aws:kms:us-west-2:111122223333:key/unknown");
        assertError(ErrorMessage.AWS_KMS_INVALID_ARN, () -> initialized(unknownBackupCmk));

        Map<String, String> config = initialized(awsConfig(PRIMARY_CMK));
        // Initialization succeeded, so the store exists; only root_master_key_id is replaced, and
        // the fetch must then fail as an invalid ciphertext.
        config.put("kms.aws.root_master_key_id", UUID.randomUUID().toString());
        assertError(ErrorMessage.AWS_KMS_INVALID_CIPHERTEXT, () -> fetch(config));
    }

    @Test
    void rolesAreAssumedAndDecryptionUsesTheDecryptRole() {
        Map<String, String> config = awsConfig(ROLE_BOUND_CMK);
        config.put("kms.aws.role_arn", WRITER);
        config.put("kms.aws.role_external_id", "writer-id");
        // Initialization works because the assumed WRITER role may call GenerateDataKey on the
        // role-bound CMK.
        initialized(config);
        // The server only lets READER call Decrypt on this CMK, so a fetch made with the writer
        // role alone is refused, and that refusal surfaces as the unknown service error.
        assertError(ErrorMessage.AWS_KMS_UNKNOWN_SERVICE_ERROR, () -> fetch(config));

        config.put("kms.aws.role_arn_decrypt", READER);
        config.put("kms.aws.role_external_id_decrypt", "reader-id");
        // Once the _decrypt role keys are set, status OK shows that decryption assumed READER with
        // its own external ID.
        assertEquals(KeyManagementStatusType.OK, KeyManagementStoreManager.parseKeyManagementData(config::get).getStatus());
    }

    @Test
    void storeSwitchesFromLocalToAwsToAzureAndBackToLocal() {
        Map<String, String> config = awsConfig(PRIMARY_CMK);
        // The mode is local, but the aws keys stay in the map; the switches below must clear them.
        config.put("kms.mode", "local");
        initialized(config);
        String originalKey = KeyManagementStoreBuilder.parseFrom(fetch(config)).getCurrentPreferredKMSBackEndID().toString();

        config.putAll(KeyManagementStoreManager.generateConfigChangesToMigrateKms(config::get,
                new SwitchKmsModeParam.Builder().withMode("aws").withAwsCmk(PRIMARY_CMK, "us-east-1").build()));
        assertEquals(KeyManagementModeType.AWS, KeyManagementStoreManager.parseKeyManagementData(config::get).getMode());
        config.putAll(KeyManagementStoreManager.generateConfigChangesToMigrateKms(config::get,
                new SwitchKmsModeParam.Builder().withMode("azure").withAzureKeyVault("kv", "store-key").build()));
        // The stored key ID must be the full versioned key URL of the vault, not just the key
        // name.
        assertTrue(config.get("kms.azure.key_id").startsWith("https://kv.vault.azure.net/keys/store-key/"));
        assertEquals(KeyManagementModeType.AZURE, KeyManagementStoreManager.parseKeyManagementData(config::get).getMode());
        config.putAll(KeyManagementStoreManager.generateConfigChangesToMigrateKms(config::get,
                new SwitchKmsModeParam.Builder().withMode("local").build()));

        assertEquals("local", config.get("kms.mode"));
        // Cloud-only keys are expected to be set to "" rather than removed, because get on a
        // removed key would give null and fail the comparison.
        ConfigConstants.CLOUD_ONLY_CONFIG_KEYS.forEach(key -> assertEquals("", config.get(key), key));
        // Each switch rotates, so the original write key is still in the store, now read-only.
        KeyManagementDataType status = KeyManagementStoreManager.parseKeyManagementData(config::get);
        assertEquals(KeyManagementModeType.LOCAL, status.getMode());
        // There are three switches, so three decrypt-only keys remain, and one of them must be the
        // key that the local store started with.
        assertEquals(3, status.getTotalDecryptOnlyKeysAvailable());
        assertTrue(status.getDecryptOnlyKeys().stream().anyMatch(key -> key.getId().equals(originalKey)));
    }

    @Test
    void switchWhoseResultCannotBeDecryptedIsRefused() {
        Map<String, String> config = awsConfig(PRIMARY_CMK);
        config.put("kms.mode", "local");
        config.put("kms.aws.role_arn", WRITER);
        config.put("kms.aws.role_external_id", "writer-id");
        initialized(config);

        // The target CMK lets WRITER generate data keys, but only READER may decrypt, and no
        // decrypt role is configured. The switch must therefore be refused instead of returning
        // config changes.
        assertError(ErrorMessage.FAILED_TO_SWITCH_KMS_MODE_CANNOT_DECRYPT, () -> KeyManagementStoreManager.generateConfigChangesToMigrateKms(
                config::get, new SwitchKmsModeParam.Builder().withMode("aws").withAwsCmk(ROLE_BOUND_CMK, "us-east-1").build()));
    }

    @Test
    void azureNotFoundAndRefusalBecomeTheirMessages() {
        // No key_id is set, and encryptStore is called directly, so the vault lookup itself is
        // what fails.
        Map<String, String> config = new HashMap<>();
        config.put("kms.mode", "azure");
        config.put("kms.azure.key_vault", "kv");
        // The store content does not matter here, because both calls fail before anything is
        // wrapped.
        byte[] store = {1, 2, 3};

        config.put("kms.azure.key_name", "no-such-key");
        // no-such-key is not registered on the server, which answers 404 KeyNotFound.
        assertError(ErrorMessage.AZURE_KMS_RESOURCE_NOT_FOUND_ERROR, () -> ACCESSOR.encryptStore(KmsConfig.fromFunction(config::get), store));
        config.put("kms.azure.key_name", "locked-key");
        // locked-key is registered as forbidden, so the server answers 403, which must map to the
        // auth error.
        assertError(ErrorMessage.AZURE_KMS_AUTH_ERROR, () -> ACCESSOR.encryptStore(KmsConfig.fromFunction(config::get), store));
    }
}
