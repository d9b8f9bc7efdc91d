/*
 * Calls a remote key management service over HTTP for five operations: listing keys, creating a
 * content encryption key, encrypting, decrypting and fetching random bytes. Each operation builds
 * a URI from the configured base URI and a path template. The key listing and random-data calls
 * issue a GET and read the JSON body themselves. The other three serialize a field map to JSON and
 * send it through postJsonRequest. Every response goes through throwIfInvalidResponse before its
 * body is parsed with one shared Jackson mapper, and failures surface as unchecked
 * RuntimeExceptions.
 */
package com.vallalor.keymanagement.salesforce.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.core.spring.ConditionalOnAppConfiguration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The conditional annotation ties this bean to the setting kms.manager_type having the value
 * salesforce_passthrough.
 */
@Component
@ConditionalOnAppConfiguration(key = "kms.manager_type", value = "salesforce_passthrough")
public class SalesforceKmsClient implements ISalesforceKms {
    /**
     * Each template takes the base URI first. The key and version ids fill the remaining slots in
     * the order key, then version.
     */
    private static final String cFIND_KEYS_URI_FORMAT = "%s/v2/keys?%s";
    private static final String cGENERATE_CEK_URI_FORMAT = "%s/v2/keys/%s/versions/%s/contentkey";
    private static final String cDECRYPT_CEK_URI_FORMAT = "%s/v2/keys/%s/versions/%s/decrypt";
    private static final String cENCRYPT_CEK_URI_FORMAT = "%s/v2/keys/%s/versions/%s/encrypt";
    private static final String cGENERATE_RANDOM_DATA_URI_FORMAT = "%s/v2/random?length=%d";
    /**
     * Sent only when a request carries a customer id, and never on the random-data call.
     */
    private static final String cCUSTOMER_ID_HEADER = "X-SFDC-CustomerID";

    private IAppConfig m_appConfig;
    private String m_baseUri;
    private ObjectMapper m_mapper;
    private HttpClientProvider m_httpClientProvider;

    /**
     * Client for performing calls to SFKMS.
     */
    @Autowired
    public SalesforceKmsClient(IAppConfig appConfig)
    {
        m_appConfig = appConfig;
        m_baseUri = m_appConfig.getString("kms.salesforce.base_uri");
        m_mapper = new ObjectMapper();
        // The provider receives the same configuration, and every call below asks it for the HTTP
        // client at the time of the request.
        m_httpClientProvider = new HttpClientProvider(appConfig);
    }


    @Override
    public List<Key> findKeys(FindKeysRequest request) {
        // Each tenant attribute becomes one query parameter, using toString on its value, so a
        // null value throws. A request without attributes searches by the other parameters alone.
        Map<String, Object> tenantAttributes = request.getTenantAttributes() == null ? new HashMap<>() : request.getTenantAttributes();
        List<NameValuePair> queryArgs = tenantAttributes.entrySet().stream()
                .map(entry -> new BasicNameValuePair(entry.getKey(), entry.getValue().toString()))
                .collect(Collectors.toList());
        // The result limit and the paging token are sent only when set; the retired flag always.
        if (request.getMaxResults() > 0) {
            queryArgs.add(new BasicNameValuePair("MaxResults", String.valueOf(request.getMaxResults())));
        }
        if (request.getToken() != null) {
            queryArgs.add(new BasicNameValuePair("Token", request.getToken()));
        }
        queryArgs.add(new BasicNameValuePair("Retired", String.valueOf(request.retired())));

        // Form-encodes the pairs and joins them with ampersands. For example, attribute Region "us
        // east" with MaxResults 10 gives Region=us+east&MaxResults=10&Retired=false. Attribute
        // order follows HashMap iteration, so it is not fixed.
        String query = URLEncodedUtils.format(queryArgs, "utf-8");
        String uri = String.format(cFIND_KEYS_URI_FORMAT, m_baseUri, query);

        HttpClient client = m_httpClientProvider.getKmsHttpClient();
        try {
            HttpGet get = new HttpGet(uri);
            // The customer id is converted with String.valueOf, so any value type becomes header
            // text.
            request.getCustomerId().ifPresent(value -> get.addHeader(cCUSTOMER_ID_HEADER, String.valueOf(value)));
            HttpResponse response = client.execute(get);
            throwIfInvalidResponse(response);

            String jsonResponse = EntityUtils.toString(response.getEntity());
            try {
                JsonNode rootNode = m_mapper.readTree(jsonResponse);
                // Only the Items array of the response is mapped. Any other top-level fields, such
                // as a paging token, are not read here.
                JsonNode items = rootNode.get("Items");
                Key[] keys = m_mapper.treeToValue(items, Key[].class);
                // The returned list is immutable, so callers cannot add or remove keys.
                return ImmutableList.copyOf(keys);
            } catch (IOException e) {
                throw new RuntimeException("Error deserializing SFKMS response");
            }
        } catch (IOException e) {
            throw new RuntimeException("Bad response from KMS Service", e);
        }
    }

    @Override
    public ContentEncryptionKey generateContentKey(GenerateContentKeyRequest request) {
        // For example, key id k1 and version id v2 give the base URI followed by
        // /v2/keys/k1/versions/v2/contentkey.
        String uri = String.format(cGENERATE_CEK_URI_FORMAT, m_baseUri, request.getId(), request.getVersionId());
        Map<String, Object> requestContents = new HashMap<>();

        requestContents.put("Type", request.getType());
        requestContents.put("Algorithm", request.getAlgorithm());
        // Every content-key request asks the service to return the plaintext key, which is then
        // mapped into ContentEncryptionKey together with the rest of the response.
        requestContents.put("ReturnPlaintext", true);
        // A null or empty context is left out of the body entirely rather than sent as an empty
        // value. Encrypt and decrypt follow the same rule.
        if (request.getContext() != null && !request.getContext().isEmpty()) {
            requestContents.put("Context", request.getContext());
        }

        Map<String, String> moreHeaders = new HashMap<>();
        request.getCustomerId().ifPresent(value -> moreHeaders.put(cCUSTOMER_ID_HEADER, String.valueOf(value)));

        try {
            String requestBody = m_mapper.writeValueAsString(requestContents);

            // The body comes back only after the status check has passed, so readValue never sees
            // an error payload.
            String responseJson = postJsonRequest(requestBody, uri, moreHeaders);
            return m_mapper.readValue(responseJson, ContentEncryptionKey.class);
        } catch (IOException e) {
            throw new RuntimeException("Error fetching new content encryption key", e);
        }
    }

    @Override
    public String decrypt(DecryptRequest request) {
        String uri = String.format(cDECRYPT_CEK_URI_FORMAT, m_baseUri, request.getKeyId(), request.getVersionId());
        Map<String, Object> requestContents = new HashMap<>();

        requestContents.put("Ciphertext", request.getCiphertext());
        requestContents.put("Algorithm", request.getAlgorithm());
        if (request.getContext() != null && !request.getContext().isEmpty()) {
            requestContents.put("Context", request.getContext());
        }

        Map<String, String> moreHeaders = new HashMap<>();
        request.getCustomerId().ifPresent(value -> moreHeaders.put(cCUSTOMER_ID_HEADER, String.valueOf(value)));

        try {
            String requestBody = m_mapper.writeValueAsString(requestContents);

            String jsonResponse = postJsonRequest(requestBody, uri, moreHeaders);
            JsonNode rootNode = m_mapper.readTree(jsonResponse);
            // Only the Plaintext field of the response is used, and it is returned as text.
            JsonNode plaintext = rootNode.get("Plaintext");

            return plaintext.asText();
        } catch (IOException e) {
            throw new RuntimeException("Error decrypting data", e);
        }
    }

    @Override
    public String encrypt(EncryptRequest request) {
        String uri = String.format(cENCRYPT_CEK_URI_FORMAT, m_baseUri, request.getKeyId(), request.getVersionId());
        Map<String, Object> requestContents = new HashMap<>();

        requestContents.put("Plaintext", request.getPlaintext());
        requestContents.put("Algorithm", request.getAlgorithm());
        if (request.getContext() != null && !request.getContext().isEmpty()) {
            requestContents.put("Context", request.getContext());
        }

        Map<String, String> moreHeaders = new HashMap<>();
        request.getCustomerId().ifPresent(value -> moreHeaders.put(cCUSTOMER_ID_HEADER, String.valueOf(value)));

        try {
            String requestBody = m_mapper.writeValueAsString(requestContents);

            String jsonResponse = postJsonRequest(requestBody, uri, moreHeaders);
            JsonNode rootNode = m_mapper.readTree(jsonResponse);
            // Only the Ciphertext field of the response is used, and it is returned as text.
            JsonNode ciphertext = rootNode.get("Ciphertext");

            return ciphertext.asText();
        } catch (IOException e) {
            throw new RuntimeException("Error encrypting data", e);
        }
    }

    @Override
    public byte[] generateRandomData(int length) {
        // The length goes straight into the query string, so a request for 32 bytes ends in
        // /v2/random?length=32.
        String uri = String.format(cGENERATE_RANDOM_DATA_URI_FORMAT, m_baseUri, length);
        HttpClient client = m_httpClientProvider.getKmsHttpClient();
        String jsonResponse;
        try {
            // The client is fetched and the response read inside one try, so a transport failure
            // and a failed body read give the same error message.
            HttpResponse response = client.execute(new HttpGet(uri));
            throwIfInvalidResponse(response);
            jsonResponse = EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            throw new RuntimeException("Bad response from KMS Service", e);
        }

        JsonNode bytes;
        try {
            JsonNode rootNode = m_mapper.readTree(jsonResponse);
            bytes = rootNode.get("data");
        } catch (IOException e) {
            throw new RuntimeException("Error deserializing SFKMS response", e);
        }

        // The data field holds Base64 text, and decoding it yields the raw bytes. For example, a
        // 4-byte answer arrives as 8 Base64 characters.
        return Base64.getDecoder().decode(bytes.textValue());
    }

    /**
     * Sends a JSON POST and returns the response body as a string. It wraps connection and status
     * failures in one RuntimeException message and body-read failures in another, so callers can
     * tell the two apart.
     */
    private String postJsonRequest(String requestBody, String uri, Map<String, String> headers) {
        HttpEntity httpEntity;
        try {
            HttpPost httpPost = new HttpPost(uri);
            StringEntity entity = new StringEntity(requestBody, StandardCharsets.UTF_8);
            httpPost.setEntity(entity);
            // Caller headers are added after this one with addHeader. A caller header with the
            // same name would therefore be sent as a second header instead of replacing this one.
            httpPost.setHeader("Content-type", "application/json");
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPost.addHeader(entry.getKey(), entry.getValue());
            }
            HttpResponse response = m_httpClientProvider.getKmsHttpClient().execute(httpPost);
            throwIfInvalidResponse(response);
            httpEntity = response.getEntity();
        } catch (IOException e) {
            throw new RuntimeException("Error connecting to KMS service", e);
        }

        try {
            // The body is read outside the first try so that a read failure is reported as a
            // deserialization error rather than a connection error.
            return EntityUtils.toString(httpEntity);
        } catch (IOException e) {
            throw new RuntimeException("Error deserializing SFKMS response", e);
        }
    }

    /**
     * Accepts only status 200, so any other code, including other 2xx codes, throws. The message
     * carries the status code and the response body text.
     */
    void throwIfInvalidResponse(HttpResponse response) {
        if (response.getStatusLine() == null) {
            throw new RuntimeException("Invalid response");
        }
        if (response.getStatusLine().getStatusCode() != 200) {
            String message = "";
            try {
                // If the body cannot be read, the message stays empty and the exception still
                // reports the status code.
                message = EntityUtils.toString(response.getEntity());
            } catch (IOException ignore) {
            }
            throw new RuntimeException("Bad response " + response.getStatusLine().getStatusCode() + ": " + message);
        }
    }
}
