package com.vallalor.keymanagement.salesforce.api;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;

/**
 * Fluent builder for FindKeysRequest. Tenant attributes can be given as a whole map or added one
 * at a time. build() passes the values on unchanged. When unset, maxResults is 0, retired is
 * false, the token and attributes are null and the customer id is empty.
 */
public class FindKeysRequestBuilder {

    private Map<String, Object> m_tenantAttributes;
    private int m_maxResults;
    private String m_token;
    private boolean m_retired;
    private OptionalInt m_customerId = OptionalInt.empty();

    /**
     * Replaces the whole attribute map, so any attributes added earlier with addTenantAttribute
     * are dropped if this is called afterwards.
     */
    public FindKeysRequestBuilder setTenantAttributes(Map<String, Object> tenantAttributes) {
        m_tenantAttributes = tenantAttributes;
        return this;
    }

    /**
     * Creates a HashMap only when no map exists yet. Otherwise the entry goes into the map already
     * stored, which may be the caller's map from setTenantAttributes, and a repeated key
     * overwrites the earlier value.
     */
    public FindKeysRequestBuilder addTenantAttribute(String key, Object value) {
        if (m_tenantAttributes == null) {
            m_tenantAttributes = new HashMap<>();
        }
        m_tenantAttributes.put(key, value);
        return this;
    }

    public FindKeysRequestBuilder setMaxResults(int maxResults) {
        m_maxResults = maxResults;
        return this;
    }

    public FindKeysRequestBuilder setToken(String token) {
        m_token = token;
        return this;
    }

    public FindKeysRequestBuilder setRetired(boolean retired) {
        m_retired = retired;
        return this;
    }

    public FindKeysRequestBuilder setCustomerId(int customerId) {
        m_customerId = OptionalInt.of(customerId);
        return this;
    }

    /**
     * Hands the attribute map to the request by reference, so later adds on this builder also show
     * up in a request built earlier.
     */
    public FindKeysRequest build() {
        return new FindKeysRequest(m_tenantAttributes, m_maxResults, m_token, m_retired, m_customerId);
    }
}
