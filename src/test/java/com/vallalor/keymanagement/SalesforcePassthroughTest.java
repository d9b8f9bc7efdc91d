package com.vallalor.keymanagement;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.keymanagement.encryption.EncryptionParameters;
import com.vallalor.keymanagement.salesforce.api.ContentEncryptionKey;
import com.vallalor.keymanagement.salesforce.api.DecryptRequestBuilder;
import com.vallalor.keymanagement.salesforce.api.EncryptRequestBuilder;
import com.vallalor.keymanagement.salesforce.api.FindKeysRequestBuilder;
import com.vallalor.keymanagement.salesforce.api.GenerateContentKeyRequestBuilder;
import com.vallalor.keymanagement.salesforce.api.ISalesforceKms;
import com.vallalor.standin.SalesforceKmsStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** salesforce_passthrough against the local Salesforce KMS stand-in. */
class SalesforcePassthroughTest {
    private static final EncryptionParameters AES = new EncryptionParameters.Builder()
            .withEncryptionAlgorithm(EncryptionAlgorithm.AES_GCM_256).build();
    private static final String TENANT = ";Cluster=pod1;Role=tabkms.usage;CustomerId=";

    @TempDir
    static Path s_dir;
    private static SalesforceKmsStandIn s_standIn;
    private static AnnotationConfigApplicationContext s_context;

    @BeforeAll
    static void start() throws Exception {
        s_standIn = new SalesforceKmsStandIn(0, List.of("key-42" + TENANT + "42", "key-43a" + TENANT + "43",
                "key-43b" + TENANT + "43", "key-46" + TENANT + "46", "key-46-old" + TENANT + "46;Retired=true", "key-42-other-pod;Cluster=pod2;Role=tabkms.usage;CustomerId=42"), null);
        Map<String, String> settings = settings("http://localhost:" + s_standIn.getPort());
        settings.put("kms.salesforce.local_dev", "true");
        s_context = KeyManagersTest.start(s_dir, settings);
    }

    @AfterAll
    static void stop() {
        s_standIn.stop();
    }

    private static Map<String, String> settings(String baseUri) {
        Map<String, String> settings = new HashMap<>();
        settings.put("features.KMS_EncryptionAtRest", "true");
        settings.put("kms.manager_type", "salesforce_passthrough");
        settings.put("pod.id", "pod1");
        settings.put("kms.salesforce.base_uri", baseUri);
        return settings;
    }

    private static void assertRoundTrip(IKeyManager manager) throws Exception {
        KeyGenerationResult result = manager.generateCryptoKey(KeyManagersTest.site(42), AES);
        assertArrayEquals(result.getKey().getRaw(), manager.getCryptoKey(KeyManagersTest.site(42), result.getKeyID()).getRaw());
    }

    @Test
    void generatedKeyComesBackForItsSite() throws Exception {
        assertRoundTrip(s_context.getBean(IKeyManager.class));
    }

    @Test
    void sitesWithoutExactlyOneLiveKeyAndOtherSitesAreRefused() throws Exception {
        IKeyManager manager = s_context.getBean(IKeyManager.class);
        KeyGenerationResult result = manager.generateCryptoKey(KeyManagersTest.site(42), AES);

        assertEquals("Didn't find exactly one key for the site id. Found 2",
                assertThrows(RuntimeException.class, () -> manager.generateCryptoKey(KeyManagersTest.site(43), AES)).getMessage());
        assertEquals("Didn't find exactly one key for the site id. Found 0",
                assertThrows(RuntimeException.class, () -> manager.generateCryptoKey(KeyManagersTest.site(45), AES)).getMessage());
        // The search asks for live keys only, so a retired key beside the live one is not counted.
        KeyGenerationResult live = manager.generateCryptoKey(KeyManagersTest.site(46), AES);
        assertArrayEquals(live.getKey().getRaw(), manager.getCryptoKey(KeyManagersTest.site(46), live.getKeyID()).getRaw());
        RuntimeException otherSite = assertThrows(RuntimeException.class, () -> manager.getCryptoKey(KeyManagersTest.site(43), result.getKeyID()));
        assertTrue(otherSite.getMessage().startsWith("Bad response 403"), otherSite.getMessage());
    }

    @Test
    void clientGeneratesContentKeysAndReportsErrorAnswers() {
        ISalesforceKms client = s_context.getBean(ISalesforceKms.class);
        GenerateContentKeyRequestBuilder request = new GenerateContentKeyRequestBuilder()
                .setVersionId("1").setType("AES-256").setAlgorithm("RSA-OAEP-SHA-256").setCustomerId(42);

        ContentEncryptionKey contentKey = client.generateContentKey(request.setId("key-42").build());

        assertEquals(32, Base64.getDecoder().decode(contentKey.getPlaintext()).length);
        assertEquals(contentKey.getPlaintext(), client.decrypt(new DecryptRequestBuilder().setKeyId("key-42").setVersionId("1")
                .setAlgorithm("RSA-OAEP-SHA-256").setCiphertext(contentKey.getCiphertext()).setCustomerId(42).build()));
        RuntimeException missing = assertThrows(RuntimeException.class, () -> client.generateContentKey(request.setId("no-such-key").build()));
        assertTrue(missing.getMessage().contains("Bad response 404"), missing.getMessage());

        // Text beyond Latin-1 reaches the service intact.
        String plaintext = "Schl\u00fcssel \u9375 \u2603";
        String ciphertext = client.encrypt(new EncryptRequestBuilder().setKeyId("key-42").setVersionId("1")
                .setAlgorithm("RSA-OAEP-SHA-256").setPlaintext(plaintext).setCustomerId(42).build());
        assertEquals(plaintext, client.decrypt(new DecryptRequestBuilder().setKeyId("key-42").setVersionId("1")
                .setAlgorithm("RSA-OAEP-SHA-256").setCiphertext(ciphertext).setCustomerId(42).build()));
    }

    @Test
    void clientKeySearchSendsItsLimitAndNeedsNoTenantAttribute() {
        ISalesforceKms client = s_context.getBean(ISalesforceKms.class);

        assertEquals(2, client.findKeys(new FindKeysRequestBuilder().setCustomerId(42).build()).size());
        assertEquals(1, client.findKeys(new FindKeysRequestBuilder().setCustomerId(42).setMaxResults(1).build()).size());
    }

    @Test
    void mutualTlsClientReachesTheServerWithItsCertificate() throws Exception {
        keytool("-genkeypair", "-keyalg", "RSA", "-validity", "2", "-alias", "server", "-dname", "CN=localhost", "-ext", "san=dns:localhost", "-keystore", "server.p12");
        keytool("-genkeypair", "-keyalg", "RSA", "-validity", "2", "-alias", "client", "-dname", "CN=kms-client", "-keystore", "client.p12");
        keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", "server.p12", "-file", "ca.pem");
        keytool("-exportcert", "-rfc", "-alias", "client", "-keystore", "client.p12", "-file", "client.pem");
        keytool("-importcert", "-noprompt", "-alias", "client", "-file", "client.pem", "-keystore", "trust.p12");
        KeyStore client = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(s_dir.resolve("client.p12"))) {
            client.load(in, "changeit".toCharArray());
        }
        byte[] privateKey = client.getKey("client", "changeit".toCharArray()).getEncoded();
        Files.write(s_dir.resolve("client-key.pem"), ("-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(privateKey) + "\n-----END PRIVATE KEY-----\n").getBytes(StandardCharsets.US_ASCII));

        SalesforceKmsStandIn tlsStandIn = new SalesforceKmsStandIn(0, List.of("key-42" + TENANT + "42"), SalesforceKmsStandIn.sslContext(
                s_dir.resolve("server.p12").toString(), s_dir.resolve("trust.p12").toString(), "changeit".toCharArray()));
        try {
            Map<String, String> settings = settings("https://localhost:" + tlsStandIn.getPort());
            settings.put("kms.salesforce.client_key", s_dir.resolve("client-key.pem").toString());
            settings.put("kms.salesforce.client_cert_chain", s_dir.resolve("client.pem").toString());
            settings.put("kms.salesforce.ca_cert_bundle", s_dir.resolve("ca.pem").toString());
            assertRoundTrip(KeyManagersTest.start(s_dir, settings).getBean(IKeyManager.class));
        } finally {
            tlsStandIn.stop();
        }
    }

    private static void keytool(String... arguments) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-storetype", "PKCS12", "-storepass", "changeit"));
        command.addAll(List.of(arguments));
        Process process = new ProcessBuilder(command).directory(s_dir.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
    }
}
