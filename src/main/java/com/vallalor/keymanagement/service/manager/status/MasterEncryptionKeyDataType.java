/*
 * Describes one key in a status report as JAXB attributes, keeping its time values as strings,
 * with setters that return this for chaining. The id, creation time and first encrypt-and-decrypt
 * time are required attributes. The decrypt-only time is optional, and Mapper leaves it null on
 * the current encrypting key, so that attribute is omitted for it. Equality and hashing cover all
 * four fields.
 */
package com.vallalor.keymanagement.service.manager.status;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "masterEncryptionKeyDataType")
public class MasterEncryptionKeyDataType {
    private String m_id;
    private String m_creationTime;
    private String m_firstTransitionToEncryptAndDecryptTime;
    /**
     * Mapper sorts decrypt-only keys by parsing this value with Instant.parse, so it must hold
     * ISO-8601 text whenever it is set there.
     */
    private String m_transitionToDecryptOnlyTime;

    @XmlAttribute(required = true)
    public String getId() {
        return m_id;
    }

    public MasterEncryptionKeyDataType setId(String id) {
        m_id = id;
        return this;
    }

    @XmlAttribute(required = true)
    public String getCreationTime() {
        return m_creationTime;
    }

    public MasterEncryptionKeyDataType setCreationTime(String creationTime) {
        m_creationTime = creationTime;
        return this;
    }

    @XmlAttribute(required = true)
    public String getFirstTransitionToEncryptAndDecryptTime() {
        return m_firstTransitionToEncryptAndDecryptTime;
    }

    public MasterEncryptionKeyDataType setFirstTransitionToEncryptAndDecryptTime(String firstTransitionToEncryptAndDecryptTime) {
        m_firstTransitionToEncryptAndDecryptTime = firstTransitionToEncryptAndDecryptTime;
        return this;
    }

    @XmlAttribute
    public String getTransitionToDecryptOnlyTime() {
        return m_transitionToDecryptOnlyTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MasterEncryptionKeyDataType that = (MasterEncryptionKeyDataType) o;
        // A field that is null on both sides compares equal, so two keys that both lack a
        // decrypt-only time can still match.
        return Objects.equals(m_id, that.m_id) && Objects.equals(m_creationTime, that.m_creationTime) && Objects.equals(m_firstTransitionToEncryptAndDecryptTime, that.m_firstTransitionToEncryptAndDecryptTime) && Objects.equals(m_transitionToDecryptOnlyTime, that.m_transitionToDecryptOnlyTime);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, keeping equal keys' hash codes equal.
        return Objects.hash(m_id, m_creationTime, m_firstTransitionToEncryptAndDecryptTime, m_transitionToDecryptOnlyTime);
    }

    public MasterEncryptionKeyDataType setTransitionToDecryptOnlyTime(String transitionToDecryptOnlyTime) {
        m_transitionToDecryptOnlyTime = transitionToDecryptOnlyTime;
        return this;
    }
}
