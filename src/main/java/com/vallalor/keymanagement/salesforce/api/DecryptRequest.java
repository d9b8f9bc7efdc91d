/*
 * Holds the parameters of a decrypt call: key, version, algorithm, context map, ciphertext and an
 * optional customer id. It is made only through DecryptRequestBuilder, because its constructor is
 * package-private. Every field is final, but the context map is stored and returned by the same
 * reference, so changes to that map stay visible.
 */
package com.vallalor.keymanagement.salesforce.api;

import java.util.Map;
import java.util.OptionalInt;

public class DecryptRequest {

    private final String m_keyId;
    private final String m_versionId;
    private final String m_algorithm;
    private final Map<String, String> m_context;
    private final String m_ciphertext;
    /**
     * Empty unless the builder was given a customer id.
     */
    private final OptionalInt m_customerId;


    DecryptRequest(String keyId, String versionId, String algorithm, Map<String, String> context,
                   String ciphertext, OptionalInt customerId) {
        m_keyId = keyId;
        m_versionId = versionId;
        m_algorithm = algorithm;
        m_context = context;
        m_ciphertext = ciphertext;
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

    public String getCiphertext() {
        return m_ciphertext;
    }

    public OptionalInt getCustomerId() {
        return m_customerId;
    }

    /**
     * Formats all six fields in a fixed order; an absent customer id prints as OptionalInt.empty.
     */
    @Override
    public String toString() {
        return String.format("id: %s, version: %s, algo: %s, ciphertext: %s, customerId: %s, context: %s",
                m_keyId, m_versionId, m_algorithm, m_ciphertext, m_customerId, m_context);
    }
}
