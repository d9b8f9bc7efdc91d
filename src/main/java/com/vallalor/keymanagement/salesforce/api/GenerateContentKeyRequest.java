/*
 * Holds the parameters for generating a content key: id, version, type, algorithm, context map,
 * whether to return the plaintext, and an optional customer id. It is made only through
 * GenerateContentKeyRequestBuilder, because its constructor is package-private. Every field is
 * final, but the context map is stored and returned by the same reference.
 */
package com.vallalor.keymanagement.salesforce.api;

import java.util.Map;
import java.util.OptionalInt;

public class GenerateContentKeyRequest {
    private final String m_id;
    private final String m_versionId;
    private final String m_type;
    private final String m_algorithm;
    private final Map<String, String> m_context;
    /**
     * False unless the builder set it, so by default only the non-plaintext form is asked for.
     */
    private final boolean m_returnPlaintext;
    private final OptionalInt m_customerId;

    GenerateContentKeyRequest(String id,
                              String versionId,
                              String type,
                              String algorithm,
                              Map<String, String> context,
                              boolean returnPlaintext,
                              OptionalInt customerId) {
        m_id = id;
        m_versionId = versionId;
        m_type = type;
        m_algorithm = algorithm;
        m_context = context;
        m_returnPlaintext = returnPlaintext;
        m_customerId = customerId;
    }

    public String getId() {
        return m_id;
    }

    public String getVersionId() {
        return m_versionId;
    }

    public String getType() {
        return m_type;
    }

    public String getAlgorithm() {
        return m_algorithm;
    }

    public Map<String, String> getContext() {
        return m_context;
    }

    /**
     * Reports the flag as given to the builder; there is no get prefix, unlike the other
     * accessors.
     */
    public boolean returnPlaintext() {
        return m_returnPlaintext;
    }

    public OptionalInt getCustomerId() {
        return m_customerId;
    }
}
