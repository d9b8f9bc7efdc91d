/*
 * Holds the parameters of a key search: tenant attributes, a result limit, a token, a flag for
 * retired keys and an optional customer id. It is made only through FindKeysRequestBuilder,
 * because its constructor is package-private. The attribute map is kept by reference.
 */
package com.vallalor.keymanagement.salesforce.api;

import java.util.Map;
import java.util.OptionalInt;

public class FindKeysRequest {

    private final Map<String, Object> m_tenantAttributes;
    /**
     * Zero when the builder never had setMaxResults called.
     */
    private final int m_maxResults;
    private final String m_token;
    private final boolean m_retired;
    private final OptionalInt m_customerId;

    FindKeysRequest(Map<String, Object> tenantAttributes, int maxResults, String token,
                    boolean retired, OptionalInt customerId) {
        m_tenantAttributes = tenantAttributes;
        m_maxResults = maxResults;
        m_token = token;
        m_retired = retired;
        m_customerId = customerId;
    }

    public Map<String, Object> getTenantAttributes() {
        return m_tenantAttributes;
    }

    public int getMaxResults() {
        return m_maxResults;
    }

    public String getToken() {
        return m_token;
    }

    /**
     * Returns the flag as given to the builder, false by default.
     */
    public boolean retired() {
        return m_retired;
    }

    public OptionalInt getCustomerId() {
        return m_customerId;
    }
}
