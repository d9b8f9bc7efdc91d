/*
 * Holds the parameters of an encrypt call: key, version, algorithm, context map, plaintext and an
 * optional customer id. It is made only through EncryptRequestBuilder, because its constructor is
 * package-private. Every field is final, but the context map is stored and returned by the same
 * reference, so changes to that map stay visible.
 */
package com.vallalor.keymanagement.salesforce.api;

import java.util.Map;
import java.util.OptionalInt;

public class EncryptRequest {
    private final String m_keyId;
    private final String m_versionId;
    private final String m_algorithm;
    private final Map<String, String> m_context;
    private final String m_plaintext;
    /**
     * Empty unless the builder was given a customer id.
     */
    private final OptionalInt m_customerId;


    EncryptRequest(String keyId, String versionId, String algorithm, Map<String, String> context,
                   String plaintext, OptionalInt customerId) {
        m_keyId = keyId;
        m_versionId = versionId;
        m_algorithm = algorithm;
        m_context = context;
        m_plaintext = plaintext;
        m_customerId = customerId;
    }

    public String getKeyId() {
        return m_keyId;
    }

    public String getVersionId() {
        return m_versionId;
    }

    public String getAlgorithm() {
        return m_algorithm;
    }

    public Map<String, String> getContext() {
        return m_context;
    }

    public String getPlaintext() {
        return m_plaintext;
    }

    public OptionalInt getCustomerId() {
        return m_customerId;
    }

    /**
     * Formats all six fields, the plaintext among them, in a fixed order.
     */
    @Override
    public String toString() {
        return String.format("id: %s, version: %s, algo: %s, plaintext: %s, customerId: %s, context: %s",
                m_keyId, m_versionId, m_algorithm, m_plaintext, m_customerId, m_context);
    }
}
