/*
 * Fluent builder for DecryptRequest. Each setter stores its argument and returns this so calls can
 * be chained, and build() passes the values on unchanged. Fields never set stay null, and the
 * customer id stays empty.
 */
package com.vallalor.keymanagement.salesforce.api;

import java.util.Map;
import java.util.OptionalInt;

public class DecryptRequestBuilder {

    private String m_keyId;
    private String m_versionId;
    private String m_algorithm;
    private Map<String, String> m_context;
    private String m_ciphertext;
    /**
     * Starts empty, not null, so a request built without setCustomerId still holds a usable
     * OptionalInt.
     */
    private OptionalInt m_customerId = OptionalInt.empty();

    public DecryptRequestBuilder setKeyId(String keyId) {
        m_keyId = keyId;
        return this;
    }

    public DecryptRequestBuilder setVersionId(String versionId) {
        m_versionId = versionId;
        return this;
    }

    public DecryptRequestBuilder setAlgorithm(String algorithm) {
        m_algorithm = algorithm;
        return this;
    }

    public DecryptRequestBuilder setContext(Map<String, String> context) {
        m_context = context;
        return this;
    }

    public DecryptRequestBuilder setCiphertext(String ciphertext) {
        m_ciphertext = ciphertext;
        return this;
    }

    /**
     * Takes a primitive int, so once a customer id is set it cannot be cleared back to empty.
     */
    public DecryptRequestBuilder setCustomerId(int customerId) {
        m_customerId = OptionalInt.of(customerId);
        return this;
    }

    /**
     * No validation is done: missing fields become null in the request.
     */
    public DecryptRequest build() {
        return new DecryptRequest(m_keyId, m_versionId, m_algorithm, m_context, m_ciphertext, m_customerId);
    }
}
