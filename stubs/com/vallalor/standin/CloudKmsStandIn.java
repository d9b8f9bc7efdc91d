// Stand-in for AWS KMS, AWS STS, an Azure managed-identity token service and Azure Key Vault,
// which cannot be had here: one small local HTTPS server that the AWS and Azure SDKs reach through
// JVM settings (a hosts file and a trust store) and environment variables only. The Host header
// tells the services apart. CMKs, roles and vault keys are given at start and kept in memory; the
// cryptography is real (AES-GCM under each CMK, RSA-OAEP-256 with each vault key).
package com.vallalor.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

/**
 * Usage: CloudKmsStandIn KEYSTORE.p12 PASSWORD SPEC...   (listens on 127.0.0.1:443)
 * <ul>
 * <li>cmk=ARN[;GenerateDataKey=ROLE_ARN][;Decrypt=ROLE_ARN]: an AWS KMS CMK; an operation named
 * with a role is allowed only with credentials from that role.</li>
 * <li>role=ROLE_ARN[;EXTERNAL_ID]: a role that STS AssumeRole grants.</li>
 * <li>vaultkey=VAULT/NAME[;forbidden]: an RSA 2048 key in Azure Key Vault; forbidden refuses
 * every use of it.</li>
 * </ul>
 */
public final class CloudKmsStandIn {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/]+)/");
    private static final Pattern VAULT_KEY_PATH = Pattern.compile("/keys/([^/]+)/?([^/]*)/?(wrapkey|unwrapkey)?");
    private static final Base64.Encoder BASE64URL = Base64.getUrlEncoder().withoutPadding();

    private static final class HttpError extends Exception {
        final int m_status;
        final String m_code;

        HttpError(int status, String code, String message) {
            super(message);
            m_status = status;
            m_code = code;
        }
    }

    private static final class VaultKey {
        final String m_version = UUID.randomUUID().toString().replace("-", "");
        final KeyPair m_pair;
        final boolean m_isForbidden;

        VaultKey(boolean isForbidden) throws GeneralSecurityException {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            m_pair = generator.generateKeyPair();
            m_isForbidden = isForbidden;
        }
    }

    /** CMK ARN to its AES key, and to the role each operation is limited to. */
    private final Map<String, byte[]> m_cmks = new HashMap<>();
    private final Map<String, String> m_cmkPolicies = new HashMap<>();
    /** Role ARN to its external ID ("" for none). */
    private final Map<String, String> m_roles = new HashMap<>();
    /** Access key ID of issued session credentials to the role they act as. */
    private final Map<String, String> m_sessions = new ConcurrentHashMap<>();
    /** "vault/name" to the key. */
    private final Map<String, VaultKey> m_vaultKeys = new HashMap<>();
    private final Set<String> m_tokens = ConcurrentHashMap.newKeySet();
    private final HttpsServer m_server;

    public CloudKmsStandIn(SSLContext sslContext, int port, List<String> specs) throws IOException, GeneralSecurityException {
        for (String spec : specs) {
            String[] parts = spec.substring(spec.indexOf('=') + 1).split(";");
            if (spec.startsWith("cmk=")) {
                byte[] key = new byte[32];
                RANDOM.nextBytes(key);
                m_cmks.put(parts[0], key);
                for (int i = 1; i < parts.length; i++) {
                    String[] operationRole = parts[i].split("=", 2);
                    m_cmkPolicies.put(parts[0] + " " + operationRole[0], operationRole[1]);
                }
            } else if (spec.startsWith("role=")) {
                m_roles.put(parts[0], parts.length > 1 ? parts[1] : "");
            } else if (spec.startsWith("vaultkey=")) {
                m_vaultKeys.put(parts[0], new VaultKey(parts.length > 1 && parts[1].equals("forbidden")));
            } else {
                throw new IllegalArgumentException("Unknown spec " + spec);
            }
        }
        m_server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        m_server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        m_server.createContext("/", this::handle);
        m_server.start();
    }

    public void stop() {
        m_server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String contentType = "application/json";
        byte[] answer;
        try {
            if (host.startsWith("kms.")) {
                contentType = "application/x-amz-json-1.1";
                answer = JSON.writeValueAsBytes(kms(exchange, JSON.readTree(body)));
            } else if (host.startsWith("sts.")) {
                contentType = "text/xml";
                answer = sts(exchange, parseForm(new String(body, StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
            } else if (host.endsWith(".vault.azure.net")) {
                answer = JSON.writeValueAsBytes(keyVault(exchange, host.substring(0, host.indexOf('.')), body));
            } else if (exchange.getRequestURI().getPath().equals("/msi")) {
                answer = JSON.writeValueAsBytes(managedIdentityToken(exchange));
            } else {
                throw new HttpError(404, "NotFound", "No service at " + host);
            }
        } catch (HttpError e) {
            status = e.m_status;
            if (host.startsWith("kms.")) {
                answer = JSON.writeValueAsBytes(Map.of("__type", e.m_code, "message", e.getMessage()));
            } else if (host.startsWith("sts.")) {
                answer = ("<ErrorResponse><Error><Type>Sender</Type><Code>" + e.m_code + "</Code><Message>" + e.getMessage()
                        + "</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>").getBytes(StandardCharsets.UTF_8);
            } else {
                answer = JSON.writeValueAsBytes(Map.of("error", Map.of("code", e.m_code, "message", e.getMessage())));
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            status = 500;
            answer = JSON.writeValueAsBytes(Map.of("message", String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    // ---------------------------------------------------------------- AWS KMS (JSON protocol)

    private Map<String, String> kms(HttpExchange exchange, JsonNode request) throws HttpError, GeneralSecurityException {
        String operation = exchange.getRequestHeaders().getFirst("X-Amz-Target").replace("TrentService.", "");
        String caller = callerOf(exchange);
        byte[] context = canonicalContext(request.path("EncryptionContext"));
        if (operation.equals("GenerateDataKey")) {
            String arn = request.path("KeyId").asText();
            checkAllowed(arn, operation, caller);
            // The data key is always 32 bytes: KeySpec and NumberOfBytes in the request are
            // ignored here, while AWS KMS sizes the key from them.
            byte[] dataKey = new byte[32];
            RANDOM.nextBytes(dataKey);
            byte[] arnBytes = arn.getBytes(StandardCharsets.UTF_8);
            byte[] sealed = aes(Cipher.ENCRYPT_MODE, m_cmks.get(arn), context, dataKey);
            byte[] blob = ByteBuffer.allocate(2 + arnBytes.length + sealed.length)
                    .putShort((short) arnBytes.length).put(arnBytes).put(sealed).array();
            return Map.of("KeyId", arn, "Plaintext", base64(dataKey), "CiphertextBlob", base64(blob));
        }
        if (operation.equals("Decrypt")) {
            ByteBuffer blob = ByteBuffer.wrap(Base64.getDecoder().decode(request.path("CiphertextBlob").asText()));
            byte[] arnBytes = new byte[blob.getShort() & 0xffff];
            blob.get(arnBytes);
            String arn = new String(arnBytes, StandardCharsets.UTF_8);
            checkAllowed(arn, operation, caller);
            byte[] sealed = new byte[blob.remaining()];
            blob.get(sealed);
            try {
                return Map.of("KeyId", arn, "Plaintext", base64(aes(Cipher.DECRYPT_MODE, m_cmks.get(arn), context, sealed)));
            } catch (GeneralSecurityException e) {
                throw new HttpError(400, "InvalidCiphertextException", "The ciphertext or its encryption context is not valid");
            }
        }
        // Only GenerateDataKey and Decrypt are served. Every other target, including ones AWS KMS
        // supports such as Encrypt, gets 400 UnknownOperationException.
        throw new HttpError(400, "UnknownOperationException", operation);
    }

    private void checkAllowed(String arn, String operation, String caller) throws HttpError {
        if (!m_cmks.containsKey(arn)) {
            throw new HttpError(400, "NotFoundException", "Key '" + arn + "' does not exist");
        }
        String role = m_cmkPolicies.get(arn + " " + operation);
        // An operation with no bound role is open to every caller, even one sent without an
        // Authorization header. AWS KMS decides access through key and IAM policies instead.
        if (role != null && !role.equals(caller)) {
            throw new HttpError(400, "AccessDeniedException", caller + " is not authorized to perform kms:" + operation + " on " + arn);
        }
    }

    /** The role of session credentials, or the access key ID of long-term ones. */
    private String callerOf(HttpExchange exchange) {
        // Only the access key ID is read from the header, and the SigV4 signature is never
        // checked. AWS rejects a request whose signature does not match the secret key.
        Matcher matcher = CREDENTIAL.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        String accessKey = matcher.find() ? matcher.group(1) : "anonymous";
        return m_sessions.getOrDefault(accessKey, accessKey);
    }

    private static byte[] canonicalContext(JsonNode context) {
        Map<String, String> sorted = new TreeMap<>();
        context.fields().forEachRemaining(entry -> sorted.put(entry.getKey(), entry.getValue().asText()));
        return sorted.toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- AWS STS (query protocol)

    private String sts(HttpExchange exchange, Map<String, String> form) throws HttpError {
        if (!"AssumeRole".equals(form.get("Action"))) {
            throw new HttpError(400, "InvalidAction", "Unsupported action " + form.get("Action"));
        }
        String roleArn = form.get("RoleArn");
        if (!m_roles.containsKey(roleArn) || !m_roles.get(roleArn).equals(form.getOrDefault("ExternalId", ""))) {
            throw new HttpError(403, "AccessDenied", callerOf(exchange) + " is not authorized to assume " + roleArn);
        }
        String accessKey = "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
        m_sessions.put(accessKey, roleArn);
        // The expiration is always 900 seconds, and DurationSeconds is ignored, while AWS STS
        // defaults AssumeRole sessions to one hour. The issued secret key and session token are
        // not recorded, so later requests are never checked against them.
        return "<AssumeRoleResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><AssumeRoleResult><Credentials>"
                + "<AccessKeyId>" + accessKey + "</AccessKeyId><SecretAccessKey>" + UUID.randomUUID() + "</SecretAccessKey>"
                + "<SessionToken>" + UUID.randomUUID() + "</SessionToken><Expiration>" + Instant.now().plusSeconds(900)
                + "</Expiration></Credentials><AssumedRoleUser><Arn>" + roleArn + "/" + form.get("RoleSessionName")
                + "</Arn><AssumedRoleId>" + accessKey + "</AssumedRoleId></AssumedRoleUser></AssumeRoleResult>"
                + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></AssumeRoleResponse>";
    }

    // ---------------------------------------------------------------- Azure

    private Map<String, String> managedIdentityToken(HttpExchange exchange) throws HttpError {
        // Any value of X-IDENTITY-HEADER is accepted, and the requested resource is ignored. The
        // token always names the vault resource.
        if (exchange.getRequestHeaders().getFirst("X-IDENTITY-HEADER") == null) {
            throw new HttpError(400, "BadRequest", "X-IDENTITY-HEADER is missing");
        }
        String token = UUID.randomUUID().toString();
        m_tokens.add(token);
        return Map.of("access_token", token, "expires_on", String.valueOf(Instant.now().plusSeconds(3600).getEpochSecond()),
                "resource", "https://vault.azure.net", "token_type", "Bearer");
    }

    private Object keyVault(HttpExchange exchange, String vault, byte[] body) throws HttpError, IOException, GeneralSecurityException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        // Issued tokens never expire here, although expires_on is reported, and any issued token
        // works for every vault.
        if (!m_tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            exchange.getResponseHeaders().set("WWW-Authenticate",
                    "Bearer authorization=\"https://login.microsoftonline.com/00000000-0000-0000-0000-000000000000\", resource=\"https://vault.azure.net\"");
            throw new HttpError(401, "Unauthorized", "A bearer token is required");
        }
        Matcher matcher = VAULT_KEY_PATH.matcher(exchange.getRequestURI().getPath());
        VaultKey key = matcher.matches() ? m_vaultKeys.get(vault + "/" + matcher.group(1)) : null;
        if (key == null || !(matcher.group(2).isEmpty() || matcher.group(2).equals(key.m_version))) {
            throw new HttpError(404, "KeyNotFound", "A key with (name/id) " + exchange.getRequestURI().getPath() + " was not found in this key vault");
        }
        if (key.m_isForbidden) {
            throw new HttpError(403, "Forbidden", "The user, group or application does not have keys permissions on key vault " + vault);
        }
        String kid = "https://" + vault + ".vault.azure.net/keys/" + matcher.group(1) + "/" + key.m_version;
        if (matcher.group(3) == null) {
            RSAPublicKey publicKey = (RSAPublicKey) key.m_pair.getPublic();
            return Map.of("key", Map.of("kid", kid, "kty", "RSA", "key_ops", List.of("wrapKey", "unwrapKey"),
                            "n", BASE64URL.encodeToString(unsigned(publicKey.getModulus())),
                            "e", BASE64URL.encodeToString(unsigned(publicKey.getPublicExponent()))),
                    "attributes", Map.of("enabled", true));
        }
        JsonNode request = JSON.readTree(body);
        // Only RSA-OAEP-256 is accepted, whereas Azure Key Vault also wraps with RSA-OAEP and
        // RSA1_5.
        if (!"RSA-OAEP-256".equals(request.path("alg").asText())) {
            throw new HttpError(400, "BadParameter", "Unsupported algorithm " + request.path("alg").asText());
        }
        byte[] value = Base64.getUrlDecoder().decode(request.path("value").asText());
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        OAEPParameterSpec oaep256 = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
        boolean isWrap = matcher.group(3).equals("wrapkey");
        cipher.init(isWrap ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, isWrap ? key.m_pair.getPublic() : key.m_pair.getPrivate(), oaep256);
        try {
            return Map.of("kid", kid, "value", BASE64URL.encodeToString(cipher.doFinal(value)));
        } catch (GeneralSecurityException e) {
            throw new HttpError(400, "BadParameter", "The wrapped key could not be unwrapped");
        }
    }

    private static byte[] unsigned(BigInteger number) {
        byte[] bytes = number.toByteArray();
        return bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    // ---------------------------------------------------------------- helpers

    /** AES-GCM: IV followed by ciphertext and tag, aad bound. */
    private static byte[] aes(int mode, byte[] key, byte[] aad, byte[] input) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (mode == Cipher.ENCRYPT_MODE) {
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            cipher.updateAAD(aad);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(iv);
            out.writeBytes(cipher.doFinal(input));
            return out.toByteArray();
        }
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, input, 0, 12));
        cipher.updateAAD(aad);
        return cipher.doFinal(input, 12, input.length - 12);
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> result = new HashMap<>();
        for (String parameter : form.split("&")) {
            String[] nameValue = parameter.split("=", 2);
            result.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return result;
    }

    public static void main(String[] args) throws Exception {
        SSLContext sslContext = SalesforceKmsStandIn.sslContext(args[0], args[0], args[1].toCharArray());
        new CloudKmsStandIn(sslContext, 443, Arrays.asList(args).subList(2, args.length));
        System.out.println("AWS KMS, STS and Azure Key Vault stand-in listening on 127.0.0.1:443");
    }
}
