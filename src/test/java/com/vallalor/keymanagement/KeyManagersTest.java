package com.vallalor.keymanagement;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.example.KmsExample;
import com.vallalor.example.PropertiesAppConfig;
import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.encryption.EncryptionParameters;
import com.vallalor.keymanagement.exceptions.InvalidRequestException;
import com.vallalor.keymanagement.keys.KeyInfo;
import com.vallalor.keymanagement.proto.KMSBackendInfo;
import com.vallalor.keymanagement.proto.KeyManagementStore;
import com.vallalor.keymanagement.service.manager.KeyManagementStoreManager;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** The key managers as the host's Spring context creates them from its app config. */
class KeyManagersTest {
    private static final EncryptionParameters AES = new EncryptionParameters.Builder()
            .withEncryptionAlgorithm(EncryptionAlgorithm.AES_GCM_256).build();

    @TempDir
    Path m_dir;

    static AuthorizationContext site(int siteID) {
        return new AuthorizationContext.Builder().withSiteID(siteID).build();
    }

    /** Starts the host's context on a config file holding settings. */
    static AnnotationConfigApplicationContext start(Path dir, Map<String, String> settings) throws IOException {
        Properties properties = new Properties();
        properties.putAll(settings);
        Path file = Files.createTempFile(dir, "config", ".properties");
        try (Writer writer = Files.newBufferedWriter(file)) {
            properties.store(writer, null);
        }
        return KmsExample.startContext(new PropertiesAppConfig(file));
    }

    private IKeyManager manager(Map<String, String> settings) throws IOException {
        return start(m_dir, settings).getBean(IKeyManager.class);
    }

    private static Map<String, String> settings(String managerType, boolean isEnabled) {
        Map<String, String> settings = new HashMap<>();
        if (managerType != null) {
            settings.put("kms.manager_type", managerType);
        }
        settings.put("features.KMS_EncryptionAtRest", String.valueOf(isEnabled));
        settings.put("pod.id", "pod1");
        settings.put("kms.salesforce.base_uri", "http://localhost:1");
        return settings;
    }

    private static Map<String, String> configBased() {
        Map<String, String> settings = settings("config_based", true);
        settings.putAll(KeyManagementStoreManager.generateConfigChangesToInitializeKms(settings::get));
        return settings;
    }

    private static void assertRoundTrip(IKeyManager manager) throws InvalidRequestException {
        KeyGenerationResult result = manager.generateCryptoKey(site(42), AES);

        assertArrayEquals(result.getKey().getRaw(), manager.getCryptoKey(site(42), result.getKeyID()).getRaw());
        KeyInfo info = manager.getKeyInfo(site(42), result.getKeyID());
        assertEquals(42, info.getSiteID());
        assertEquals(EncryptionAlgorithm.AES_GCM_256, info.getEncryptionAlgorithm());
    }

    @Test
    void exactlyOneManagerForEachManagerType() throws IOException {
        Map<String, Class<?>> expected = new HashMap<>();
        expected.put("mock", MockKeyManager.class);
        expected.put("config_based", KeyManagementServiceHandler.class);
        expected.put("salesforce_passthrough", SalesforceKeyManager.class);
        expected.put(null, MockKeyManager.class);

        for (Map.Entry<String, Class<?>> entry : expected.entrySet()) {
            Map<String, IKeyGenerator> generators = start(m_dir, settings(entry.getKey(), false)).getBeansOfType(IKeyGenerator.class);
            assertEquals(1, generators.size(), String.valueOf(entry.getKey()));
            assertEquals(entry.getValue(), generators.values().iterator().next().getClass());
        }
    }

    @Test
    void mockKeysComeBackForTheirSiteOnly() throws Exception {
        IKeyManager mock = manager(settings("mock", true));
        assertRoundTrip(mock);
        KeyGenerationResult result = mock.generateCryptoKey(site(42), AES);

        assertTrue(result.getKeyID().get().startsWith("MOCK-"));
        assertThrows(InvalidRequestException.class, () -> mock.getCryptoKey(site(43), result.getKeyID()));
        assertThrows(InvalidRequestException.class, () -> mock.getKeyInfo(site(43), result.getKeyID()));
        assertThrows(InvalidRequestException.class, () -> mock.generateCryptoKey(site(0), AES));
    }

    @Test
    void managersRefuseWorkWhenTheFeatureIsOff() throws Exception {
        assertThrows(IllegalStateException.class, () -> manager(settings("mock", false)).generateCryptoKey(site(1), AES));
        assertThrows(IllegalStateException.class, () -> manager(settings("config_based", false)).generateCryptoKey(site(1), AES));

        Map<String, String> excluded = configBased();
        excluded.put("kms.process_blacklist", "backgrounder,vizportal");
        excluded.put("process_type", "vizportal");
        assertThrows(IllegalStateException.class, () -> manager(excluded).generateCryptoKey(site(1), AES));
        excluded.put("process_type", "vizqlserver");
        assertRoundTrip(manager(excluded));
    }

    @Test
    void configBasedKeysComeBackForTheirSiteAndStoreOnly() throws Exception {
        Map<String, String> config = configBased();
        IKeyManager handler = manager(config);
        assertRoundTrip(handler);
        KeyGenerationResult result = handler.generateCryptoKey(site(42), AES);

        assertThrows(IllegalStateException.class, () -> handler.getCryptoKey(site(43), result.getKeyID()));
        IKeyManager otherStore = manager(configBased());
        IllegalStateException unknown = assertThrows(IllegalStateException.class, () -> otherStore.getCryptoKey(site(42), result.getKeyID()));
        assertTrue(unknown.getMessage().contains("KeyID issued by unknown KMS backend"));
    }

    @Test
    void configBasedKeysSurviveARotation() throws Exception {
        Map<String, String> config = configBased();
        KeyGenerationResult before = manager(config).generateCryptoKey(site(42), AES);

        config.putAll(KeyManagementStoreManager.generateConfigChangesToRotateKms(config::get));

        IKeyManager rotated = manager(config);
        assertArrayEquals(before.getKey().getRaw(), rotated.getCryptoKey(site(42), before.getKeyID()).getRaw());
        assertEquals(42, rotated.getKeyInfo(site(42), before.getKeyID()).getSiteID());
        assertRoundTrip(rotated);
    }

    @Test
    void configBasedGenerationRefusedOnAReadOnlyPreferredBackend() throws Exception {
        Map<String, String> config = configBased();
        KeyManagementStore store = KeyManagementStore.parseFrom(Base64.getDecoder().decode(config.get("kms.persistent_store")));
        KMSBackendInfo readOnly = store.getKmsBackendsOrThrow(store.getCurrentKmsId()).toBuilder()
                .setReadWriteState(KMSBackendInfo.ReadWriteState.READ_ONLY).build();
        config.put("kms.persistent_store", Base64.getEncoder().encodeToString(
                store.toBuilder().putKmsBackends(store.getCurrentKmsId(), readOnly).build().toByteArray()));

        IllegalStateException e = assertThrows(IllegalStateException.class, () -> manager(config).generateCryptoKey(site(42), AES));
        assertTrue(e.getMessage().contains("Cannot generate a key with a read-only KMS."));
    }
}
