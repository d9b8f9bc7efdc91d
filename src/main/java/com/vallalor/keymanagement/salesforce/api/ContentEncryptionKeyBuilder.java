/*
 * Jackson builder for ContentEncryptionKey. With the "set" prefix, Jackson uses each setX method
 * as a property setter, and @JsonProperty binds it to a capitalized JSON name such as "VersionId".
 * Unknown JSON properties are skipped instead of failing. Any property missing from the JSON stays
 * null, and Jackson calls build() to make the result.
 */
package com.vallalor.keymanagement.salesforce.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

@JsonPOJOBuilder(withPrefix = "set")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentEncryptionKeyBuilder {

    private String m_versionId;
    private String m_algorithm;
    private String m_plaintext;
    private String m_ciphertext;

    @JsonProperty("VersionId")
    public ContentEncryptionKeyBuilder setVersionId(String versionId) {
        m_versionId = versionId;
        return this;
    }

    @JsonProperty("Algorithm")
    public ContentEncryptionKeyBuilder setAlgorithm(String algorithm) {
        m_algorithm = algorithm;
        return this;
    }

    @JsonProperty("Plaintext")
    public ContentEncryptionKeyBuilder setPlaintext(String plaintext) {
        m_plaintext = plaintext;
        return this;
    }

    @JsonProperty("Ciphertext")
    public ContentEncryptionKeyBuilder setCiphertext(String ciphertext) {
        m_ciphertext = ciphertext;
        return this;
    }

    /**
     * Passes the fields through unchanged, so absent properties arrive as null in the key.
     */
    public ContentEncryptionKey build() {
        return new ContentEncryptionKey(m_versionId, m_algorithm, m_plaintext, m_ciphertext);
    }
}
