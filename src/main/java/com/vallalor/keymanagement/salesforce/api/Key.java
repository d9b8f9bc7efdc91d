package com.vallalor.keymanagement.salesforce.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A tenant key found by a key search. Jackson binds the capitalized JSON properties; unknown
 * properties are ignored, and absent ones stay null or false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Key {

    private final String m_keyId;
    private final String m_currentVersionId;
    private final boolean m_retired;

    @JsonCreator
    Key(@JsonProperty("KeyId") String keyId,
        @JsonProperty("CurrentVersionId") String currentVersionId,
        @JsonProperty("Retired") boolean retired) {
        m_keyId = keyId;
        m_currentVersionId = currentVersionId;
        m_retired = retired;
    }

    public String getKeyId() {
        return m_keyId;
    }

    public String getCurrentVersionId() {
        return m_currentVersionId;
    }

    public boolean isRetired() {
        return m_retired;
    }
}
