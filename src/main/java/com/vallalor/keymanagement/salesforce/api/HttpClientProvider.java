/*
 * Creates the HTTP client lazily on the first request and caches it, so the config is read and the
 * files are loaded once per provider. For mutual TLS it puts the client key with its chain into an
 * in-memory key store and every CA certificate into a trust store, then gives both factories'
 * managers to a TLS context. Security and file errors become IllegalStateException.
 */
package com.vallalor.keymanagement.salesforce.api;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collection;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Builds the HTTP client for calls to Salesforce's KMS. With kms.salesforce.local_dev=true it is a
 * plain client. Otherwise it uses mutual TLS: kms.salesforce.client_key (PKCS#8 PEM private key),
 * kms.salesforce.client_cert_chain (PEM certificates, the client's first) and
 * kms.salesforce.ca_cert_bundle (PEM certificates trusted for the server) each hold a file path.
 */
public class HttpClientProvider {
    /**
     * The same empty password must be used when storing the entry and when initializing the key
     * manager factory, or the key cannot be recovered.
     */
    private static final char[] IN_MEMORY_PASSWORD = new char[0];

    private final IAppConfig m_appConfig;
    private HttpClient m_httpClient;

    public HttpClientProvider(IAppConfig appConfig) {
        m_appConfig = appConfig;
    }

    /**
     * Synchronized so that concurrent first calls build only one client; a failed build leaves the
     * field null, so the next call tries again.
     */
    public synchronized HttpClient getKmsHttpClient() {
        if (m_httpClient == null) {
            // If the flag is unset, mutual TLS is used.
            boolean isLocalDev = m_appConfig.getProperty("kms.salesforce.local_dev", Boolean.class).orElse(false);
            m_httpClient = isLocalDev
                    ? HttpClients.createDefault()
                    : HttpClients.custom().setSSLContext(createMutualTlsContext()).build();
        }
        return m_httpClient;
    }

    private SSLContext createMutualTlsContext() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty key store, and entries cannot be set before it.
            keyStore.load(null, null);
            Certificate[] chain = readCertificates("kms.salesforce.client_cert_chain").toArray(new Certificate[0]);
            // readCertificates rejects an empty file, so chain[0] exists; the key is stored with
            // the full chain so the server receives every listed certificate.
            keyStore.setKeyEntry("client", readPrivateKey(chain[0]), IN_MEMORY_PASSWORD, chain);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, IN_MEMORY_PASSWORD);

            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            // The aliases ca0, ca1, … keep each bundle certificate as its own entry; reusing one
            // alias would overwrite the earlier ones.
            int i = 0;
            for (Certificate caCertificate : readCertificates("kms.salesforce.ca_cert_bundle")) {
                trustStore.setCertificateEntry("ca" + i++, caCertificate);
            }
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trustStore);

            SSLContext context = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the platform use its default randomness source.
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Could not set up mutual TLS for Salesforce KMS", e);
        }
    }

    private Collection<? extends Certificate> readCertificates(String configKey) throws IOException, GeneralSecurityException {
        Collection<? extends Certificate> certificates = CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(readFile(configKey)));
        Preconditions.checkState(!certificates.isEmpty(), "No certificate in " + configKey);
        return certificates;
    }

    private PrivateKey readPrivateKey(Certificate certificate) throws IOException, GeneralSecurityException {
        String pem = new String(readFile("kms.salesforce.client_key"), StandardCharsets.US_ASCII);
        // Strips only the PKCS#8 PEM markers and all whitespace; other PEM labels stay in the
        // text, so Base64 decoding then fails with IllegalArgumentException.
        String base64 = pem.replaceAll("-----(BEGIN|END) PRIVATE KEY-----", "").replaceAll("\\s", "");
        // The key's algorithm (RSA or EC) is the one of the client certificate's public key.
        return KeyFactory.getInstance(certificate.getPublicKey().getAlgorithm())
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
    }

    private byte[] readFile(String configKey) throws IOException {
        String path = m_appConfig.getString(configKey);
        // An unset or empty path fails here, naming the config key, before any file is accessed.
        Preconditions.checkState(!Strings.isNullOrEmpty(path), configKey + " is not set");
        return Files.readAllBytes(Paths.get(path));
    }
}
