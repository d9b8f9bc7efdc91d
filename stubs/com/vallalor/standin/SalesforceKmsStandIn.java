// Stand-in for Salesforce's KMS service, which cannot be had here: a small local HTTP(S) server
// with the five endpoints that SalesforceKmsClient calls. Tenant keys are given at start and kept
// in memory; each key version holds an RSA 2048 pair used with RSA-OAEP-SHA-256.
package com.vallalor.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

/**
 * Usage: SalesforceKmsStandIn PORT KEY... [--tls KEYSTORE.p12 TRUSTSTORE.p12 PASSWORD]
 * where each KEY is KEYID;Attribute=value;... with the tenant attributes of the key (Cluster, Role,
 * CustomerId) and optionally Retired=true. With --tls the server speaks HTTPS and requires a client
 * certificate that the trust store trusts.
 */
public final class SalesforceKmsStandIn {
    private static final String WRAP_ALGORITHM = "RSA-OAEP-SHA-256";
    private static final Pattern KEY_OPERATION = Pattern.compile("/v2/keys/([^/]+)/versions/([^/]+)/(contentkey|encrypt|decrypt)");
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class TenantKey {
        final String m_id;
        final Map<String, String> m_attributes = new LinkedHashMap<>();
        final Map<String, KeyPair> m_versions = new HashMap<>();
        final String m_currentVersion = "1";

        TenantKey(String id) throws GeneralSecurityException {
            m_id = id;
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            m_versions.put(m_currentVersion, generator.generateKeyPair());
        }
    }

    private static final class HttpError extends Exception {
        final int m_status;

        HttpError(int status, String message) {
            super(message);
            m_status = status;
        }
    }

    private final Map<String, TenantKey> m_keys = new LinkedHashMap<>();
    private final HttpServer m_server;

    /**
     * @param keys each KEYID;Attribute=value;...
     * @param sslContext HTTPS with required client certificates, or null for plain HTTP.
     */
    public SalesforceKmsStandIn(int port, List<String> keys, SSLContext sslContext) throws IOException, GeneralSecurityException {
        for (String spec : keys) {
            String[] parts = spec.split(";");
            TenantKey key = new TenantKey(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                String[] attribute = parts[i].split("=", 2);
                key.m_attributes.put(attribute[0], attribute[1]);
            }
            m_keys.put(key.m_id, key);
        }
        InetSocketAddress address = new InetSocketAddress("localhost", port);
        if (sslContext == null) {
            m_server = HttpServer.create(address, 0);
        } else {
            HttpsServer server = HttpsServer.create(address, 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
                @Override
                public void configure(HttpsParameters params) {
                    SSLParameters sslParameters = getSSLContext().getDefaultSSLParameters();
                    sslParameters.setNeedClientAuth(true);
                    params.setSSLParameters(sslParameters);
                }
            });
            m_server = server;
        }
        m_server.createContext("/v2/", this::handle);
        m_server.start();
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    public void stop() {
        m_server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = answer(exchange);
        } catch (HttpError e) {
            status = e.m_status;
            answer = Map.of("message", e.getMessage());
        } catch (GeneralSecurityException | RuntimeException e) {
            status = 400;
            answer = Map.of("message", String.valueOf(e.getMessage()));
        }
        byte[] body = JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(HttpExchange exchange) throws IOException, HttpError, GeneralSecurityException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String customerId = exchange.getRequestHeaders().getFirst("X-SFDC-CustomerID");
        if (path.equals("/v2/random")) {
            byte[] data = new byte[Integer.parseInt(query.get("length"))];
            RANDOM.nextBytes(data);
            return Map.of("data", Base64.getEncoder().encodeToString(data));
        }
        if (path.equals("/v2/keys")) {
            // MaxResults and Token (the index of the first match to list) page the result; Retired
            // picks retired or live keys; the other parameters are tenant attributes.
            int maxResults = Integer.parseInt(query.getOrDefault("MaxResults", String.valueOf(Integer.MAX_VALUE)));
            int first = Integer.parseInt(query.getOrDefault("Token", "0"));
            String retired = query.remove("Retired");
            query.keySet().removeAll(List.of("MaxResults", "Token"));
            List<Map<String, Object>> items = new ArrayList<>();
            for (TenantKey key : m_keys.values()) {
                boolean keyRetired = Boolean.parseBoolean(key.m_attributes.get("Retired"));
                if (key.m_attributes.entrySet().containsAll(query.entrySet())
                        && key.m_attributes.get("CustomerId").equals(customerId)
                        && (retired == null || Boolean.parseBoolean(retired) == keyRetired)) {
                    items.add(Map.of("KeyId", key.m_id, "CurrentVersionId", key.m_currentVersion, "Retired", keyRetired));
                }
            }
            int end = (int) Math.min(items.size(), (long) first + maxResults);
            return Map.of("Items", items.subList(Math.min(first, end), end));
        }
        Matcher matcher = KEY_OPERATION.matcher(path);
        if (!matcher.matches() || !"POST".equals(exchange.getRequestMethod())) {
            throw new HttpError(404, "No such endpoint: " + exchange.getRequestMethod() + " " + path);
        }
        TenantKey key = m_keys.get(matcher.group(1));
        if (key == null || !key.m_versions.containsKey(matcher.group(2))) {
            throw new HttpError(404, "No such key version: " + matcher.group(1) + "/" + matcher.group(2));
        }
        if (!key.m_attributes.get("CustomerId").equals(customerId)) {
            throw new HttpError(403, "Key " + key.m_id + " does not belong to customer " + customerId);
        }
        JsonNode request = JSON.readTree(exchange.getRequestBody());
        if (!WRAP_ALGORITHM.equals(request.path("Algorithm").asText())) {
            throw new HttpError(400, "Unsupported algorithm " + request.path("Algorithm").asText());
        }
        KeyPair pair = key.m_versions.get(matcher.group(2));
        switch (matcher.group(3)) {
            case "encrypt":
                return Map.of("Ciphertext", wrap(pair, request.path("Plaintext").asText()));
            case "decrypt":
                byte[] plaintext = rsa(Cipher.DECRYPT_MODE, pair, Base64.getDecoder().decode(request.path("Ciphertext").asText()));
                return Map.of("Plaintext", new String(plaintext, StandardCharsets.UTF_8));
            default:
                byte[] contentKey = new byte[32];
                RANDOM.nextBytes(contentKey);
                String b64ContentKey = Base64.getEncoder().encodeToString(contentKey);
                return Map.of("VersionId", matcher.group(2), "Algorithm", WRAP_ALGORITHM,
                        "Plaintext", b64ContentKey, "Ciphertext", wrap(pair, b64ContentKey));
        }
    }

    private static String wrap(KeyPair pair, String plaintext) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, pair, plaintext.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] rsa(int mode, KeyPair pair, byte[] input) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        OAEPParameterSpec sha256 = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
        cipher.init(mode, mode == Cipher.ENCRYPT_MODE ? pair.getPublic() : pair.getPrivate(), sha256);
        return cipher.doFinal(input);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String parameter : rawQuery.split("&")) {
                String[] nameValue = parameter.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** An SSL context that serves keyStore's key and trusts the certificates in trustStore. */
    public static SSLContext sslContext(String keyStore, String trustStore, char[] password) throws IOException, GeneralSecurityException {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(load(keyStore, password), password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(load(trustStore, password));
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    private static KeyStore load(String file, char[] password) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, password);
        }
        return store;
    }

    public static void main(String[] args) throws Exception {
        List<String> keys = new ArrayList<>();
        SSLContext sslContext = null;
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--tls")) {
                sslContext = sslContext(args[i + 1], args[i + 2], args[i + 3].toCharArray());
                i += 3;
            } else {
                keys.add(args[i]);
            }
        }
        SalesforceKmsStandIn standIn = new SalesforceKmsStandIn(Integer.parseInt(args[0]), keys, sslContext);
        System.out.println("Salesforce KMS stand-in listening on port " + standIn.getPort()
                + (sslContext == null ? " (HTTP)" : " (HTTPS, client certificate required)"));
    }
}
