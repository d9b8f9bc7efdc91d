/*
 * Fluent builder for GenerateContentKeyRequest. Each setter stores its value and returns this for
 * chaining, and build() hands every field to the request's constructor unchanged. Unset strings
 * and the context stay null, returnPlaintext stays false and the customer id stays empty.
 */
package com.vallalor.keymanagement.salesforce.api;

import java.util.Map;
import java.util.OptionalInt;

public class GenerateContentKeyRequestBuilder {

    private String m_id;
    private String m_versionId;
    private String m_type;
    private String m_algorithm;
    private Map<String, String> m_context;
    private boolean m_returnPlaintext;
    /**
     * Starts empty, not null, so a request built without setCustomerId still holds a usable
     * OptionalInt.
     */
    private OptionalInt m_customerId = OptionalInt.empty();

    public GenerateContentKeyRequestBuilder setId(String id) {
        m_id = id;
        return this;
    }

    public GenerateContentKeyRequestBuilder setVersionId(String versionId) {
        m_versionId = versionId;
        return this;
    }

    public GenerateContentKeyRequestBuilder setType(String type) {
        m_type = type;
        return this;
    }

    public GenerateContentKeyRequestBuilder setAlgorithm(String algorithm) {
        m_algorithm = algorithm;
        return this;
    }

    public GenerateContentKeyRequestBuilder setContext(Map<String, String> context) {
        m_context = context;
        return this;
    }

    public GenerateContentKeyRequestBuilder setReturnPlaintext(boolean returnPlaintext) {
        m_returnPlaintext = returnPlaintext;
        return this;
    }

    /**
     * Takes a primitive int, so once a customer id is set it cannot be cleared back to empty.
     */
    public GenerateContentKeyRequestBuilder setCustomerId(int customerId) {
        m_customerId = OptionalInt.of(customerId);
        return this;
    }

    /**
     * No validation is done; the seven values are passed in constructor order, so adding a field
     * means changing both this call and the constructor.
     */
    public GenerateContentKeyRequest build() {
        return new GenerateContentKeyRequest(m_id, m_versionId, m_type, m_algorithm, m_context,
                m_returnPlaintext, m_customerId);
    }
}
