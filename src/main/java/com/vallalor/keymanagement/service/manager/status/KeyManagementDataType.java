/*
 * Holds one key management status report as a JAXB-mapped object whose setters each return this,
 * so Mapper can build it in one chained expression. Status, mode and the encrypting key are
 * required elements, the cloud key location values and the error message are optional attributes,
 * and the decrypt-only keys form a repeated element. Equality and hashing cover all eleven fields,
 * so two reports match only when every field, including the key count, matches.
 */
package com.vallalor.keymanagement.service.manager.status;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "keyManagementDataType")
public class KeyManagementDataType {
    private KeyManagementStatusType m_status;
    private KeyManagementModeType m_mode;
    private String m_cmkArn;
    private String m_cmkRegion;
    private String m_azureKeyVault;
    private String m_azureKeyName;
    private String m_rmkId;
    private String m_errorMessage;
    private MasterEncryptionKeyDataType m_encryptAndDecryptKey;
    /**
     * Set only through setDecryptOnlyKeys, which stores an immutable copy; it stays null until
     * that setter runs, so getDecryptOnlyKeys can return null on a report that ended early.
     */
    private List<MasterEncryptionKeyDataType> m_decryptOnlyKeys;
    /**
     * Count of all decrypt-only keys before any truncation, so it can exceed the size of
     * m_decryptOnlyKeys: with 14 such keys and a 10-key limit, this holds 14 while the list holds
     * 10.
     */
    private int m_totalDecryptOnlyKeysAvailable;
    @XmlElement(required = true)
    public KeyManagementStatusType getStatus() {
        return m_status;
    }

    public KeyManagementDataType setStatus(KeyManagementStatusType status) {
        m_status = status;
        return this;
    }

    @XmlElement(required = true)
    public KeyManagementModeType getMode() {
        return m_mode;
    }

    public KeyManagementDataType setMode(KeyManagementModeType mode) {
        m_mode = mode;
        return this;
    }

    @XmlAttribute
    public String getCmkArn() {
        return m_cmkArn;
    }

    public KeyManagementDataType setCmkArn(String cmkArn) {
        m_cmkArn = cmkArn;
        return this;
    }

    @XmlAttribute
    public String getCmkRegion() {
        return m_cmkRegion;
    }

    public KeyManagementDataType setCmkRegion(String cmkRegion) {
        m_cmkRegion = cmkRegion;
        return this;
    }

    @XmlAttribute
    public String getAzureKeyVault() {
        return m_azureKeyVault;
    }

    public KeyManagementDataType setAzureKeyVault(String azureKeyVault) {
        m_azureKeyVault = azureKeyVault;
        return this;
    }

    @XmlAttribute
    public String getAzureKeyName() {
        return m_azureKeyName;
    }

    public KeyManagementDataType setAzureKeyName(String azureKeyName) {
        m_azureKeyName = azureKeyName;
        return this;
    }

    @XmlAttribute
    public String getRmkId() {
        return m_rmkId;
    }

    public KeyManagementDataType setRmkId(String rmkId) {
        m_rmkId = rmkId;
        return this;
    }

    @XmlAttribute
    public String getErrorMessage() {
        return m_errorMessage;
    }

    public KeyManagementDataType setErrorMessage(String errorMessage) {
        m_errorMessage = errorMessage;
        return this;
    }

    @XmlElement(required = true)
    public MasterEncryptionKeyDataType getEncryptAndDecryptKey() {
        return m_encryptAndDecryptKey;
    }

    public KeyManagementDataType setEncryptAndDecryptKey(MasterEncryptionKeyDataType writeCapableKey) {
        m_encryptAndDecryptKey = writeCapableKey;
        return this;
    }

    /**
     * Each list item is written as its own decryptOnlyKey element with no wrapping element.
     */
    @XmlElement(name = "decryptOnlyKey")
    public List<MasterEncryptionKeyDataType> getDecryptOnlyKeys() {
        return m_decryptOnlyKeys;
    }

    /**
     * ImmutableList.copyOf copies the list, so later changes to the caller's list, including a
     * subList view, do not reach this object; a null list or a null element throws
     * NullPointerException.
     */
    public KeyManagementDataType setDecryptOnlyKeys(List<MasterEncryptionKeyDataType> readOnlyKeys) {
        m_decryptOnlyKeys = ImmutableList.copyOf(readOnlyKeys);
        return this;
    }

    @XmlElement(name = "totalDecryptOnlyKeysAvailable")
    public int getTotalDecryptOnlyKeysAvailable() {
        return m_totalDecryptOnlyKeysAvailable;
    }

    public KeyManagementDataType setTotalDecryptOnlyKeysAvailable(int totalDecryptKeys) {
        m_totalDecryptOnlyKeysAvailable = totalDecryptKeys;
        return this;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KeyManagementDataType that = (KeyManagementDataType) o;
        // Enum fields compare by identity and the rest by Objects.equals, so a field that is null
        // on both sides counts as equal.
        return m_totalDecryptOnlyKeysAvailable == that.m_totalDecryptOnlyKeysAvailable && m_status == that.m_status && m_mode == that.m_mode && Objects.equals(m_cmkArn, that.m_cmkArn) && Objects.equals(m_cmkRegion, that.m_cmkRegion) && Objects.equals(m_azureKeyVault, that.m_azureKeyVault) && Objects.equals(m_azureKeyName, that.m_azureKeyName) && Objects.equals(m_rmkId, that.m_rmkId) && Objects.equals(m_errorMessage, that.m_errorMessage) && Objects.equals(m_encryptAndDecryptKey, that.m_encryptAndDecryptKey) && Objects.equals(m_decryptOnlyKeys, that.m_decryptOnlyKeys);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal reports always give equal hash
        // codes.
        return Objects.hash(m_status, m_mode, m_cmkArn, m_cmkRegion, m_azureKeyVault, m_azureKeyName, m_rmkId, m_errorMessage, m_encryptAndDecryptKey, m_decryptOnlyKeys, m_totalDecryptOnlyKeysAvailable);
    }
}
