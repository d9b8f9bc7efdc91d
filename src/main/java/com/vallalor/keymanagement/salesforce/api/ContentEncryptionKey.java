/*
 * Carries one content encryption key's version id, algorithm, plaintext and ciphertext as strings.
 * Jackson deserializes it through ContentEncryptionKeyBuilder. The constructor is package-private
 * and there are no setters, so values are fixed once the builder creates it.
 */
package com.vallalor.keymanagement.salesforce.api;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = ContentEncryptionKeyBuilder.class)
public class ContentEncryptionKey {

    private String m_versionId;
    private String m_algorithm;
    private String m_plaintext;
    private String m_ciphertext;

    ContentEncryptionKey(String versionId, String algorithm, String plaintext, String ciphertext) {
        m_versionId = versionId;
        m_algorithm = algorithm;
        m_plaintext = plaintext;
        m_ciphertext = ciphertext;
    }

    public String getVersionId() {
        return m_versionId;
    }

    public String getAlgorithm() {
        return m_algorithm;
    }

    public String getPlaintext() {
        return m_plaintext;
    }

    public String getCiphertext() {
        return m_ciphertext;
    }
}
