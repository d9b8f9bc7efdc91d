/*
 * Fluent builder for EncryptRequest. Each setter stores its argument and returns this for
 * chaining, and build() passes the values on unchanged. Fields never set stay null, and the
 * customer id stays empty.
 */
package com.vallalor.keymanagement.salesforce.api;

import java.util.Map;
import java.util.OptionalInt;

public class EncryptRequestBuilder {

    private String m_keyId;
    private String m_versionId;
    private String m_algorithm;
    private Map<String, String> m_context;
    private String m_plaintext;
    /**
     * Starts empty, not null, so a request built without setCustomerId still holds a usable
     * OptionalInt.
     */
    private OptionalInt m_customerId = OptionalInt.empty();

    public EncryptRequestBuilder setKeyId(String keyId) {
        m_keyId = keyId;
        return this;
    }

    public EncryptRequestBuilder setVersionId(String versionId) {
        m_versionId = versionId;
        return this;
    }

    public EncryptRequestBuilder setAlgorithm(String algorithm) {
        m_algorithm = algorithm;
        return this;
    }

    public EncryptRequestBuilder setContext(Map<String, String> context) {
        m_context = context;
        return this;
    }

    public EncryptRequestBuilder setPlaintext(String plaintext) {
        m_plaintext = plaintext;
        return this;
    }

    /**
     * Takes a primitive int, so once a customer id is set it cannot be cleared back to empty.
     */
    public EncryptRequestBuilder setCustomerId(int customerId) {
        m_customerId = OptionalInt.of(customerId);
        return this;
    }

    /**
     * Does no checks; unset string and map fields become null in the request.
     */
    public EncryptRequest build() {
        return new EncryptRequest(m_keyId, m_versionId, m_algorithm, m_context, m_plaintext, m_customerId);
    }
}
