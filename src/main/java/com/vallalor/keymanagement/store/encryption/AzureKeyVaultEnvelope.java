/*
 * Holds an Azure Key Vault envelope: the encrypted store, the wrapped root master key, its UUID
 * and the vault key identifier. getConfigChanges writes these as four entries, with the store and
 * wrapped key in standard Base64, and parseFromConfig reads the same four names back. Unlike the
 * AWS envelope, it has no secondary copy.
 */
package com.vallalor.keymanagement.store.encryption;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.keymanagement.audit.AuditLogger;
import com.vallalor.keymanagement.config.KmsConfig;

import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;

/**
 * Azure Key Vault-specific {@link IEncryptedKeyManagementStore}.
 */
public class AzureKeyVaultEnvelope implements IEncryptedKeyManagementStore {
    private static final Logger LOGGER = new AuditLogger(AzureKeyVaultEnvelope.class);
    private static final Base64.Encoder ENCODER = Base64.getEncoder();
    private static final Base64.Decoder DECODER = Base64.getDecoder();

    /**
     * Arrays are kept by reference rather than copied, so the getters and wipe all act on the
     * caller's arrays.
     */
    private final byte[] m_encryptedStore;
    private final byte[] m_encryptedRootMasterKey;
    private final UUID m_rootMasterKeyId;
    private final String m_keyId;

    public AzureKeyVaultEnvelope(byte[] encryptedStore, byte[] encryptedRootMasterKey, UUID rmkId, String keyId) {
        m_encryptedStore = encryptedStore;
        m_encryptedRootMasterKey = encryptedRootMasterKey;
        m_rootMasterKeyId = rmkId;
        m_keyId = keyId;
    }

    @Override
    public Map<String, String> getConfigChanges() {
        final Map<String, String> result = new HashMap<>();

        final String storeString = ENCODER.encodeToString(m_encryptedStore);
        final String rmkString = ENCODER.encodeToString(m_encryptedRootMasterKey);

        result.put("kms.persistent_store", storeString);
        // The key id is stored verbatim; a null m_keyId is kept as a null value, since HashMap
        // allows null values.
        result.put("kms.azure.key_id", m_keyId);
        result.put("kms.azure.root_master_key", rmkString);
        result.put("kms.azure.root_master_key_id", m_rootMasterKeyId.toString());

        return result;
    }

    @Override
    public void wipe() {
        Arrays.fill(m_encryptedStore, (byte) 0);
        // Only the two byte arrays are cleared; the key id and UUID are immutable and stay as they
        // were.
        Arrays.fill(m_encryptedRootMasterKey, (byte) 0);
    }

    @Override
    public byte[] getRawStore() {
        return m_encryptedStore;
    }

    /**
     * Returns the live array, so its contents read as zeros after wipe.
     */
    public byte[] getRawEncryptedRootMasterKey() {
        return m_encryptedRootMasterKey;
    }

    public UUID getRootMasterKeyId() {
        return m_rootMasterKeyId;
    }

    /**
     * Parse an {@link AzureKeyVaultEnvelope} object from the provided config.
     */
    public static AzureKeyVaultEnvelope parseFromConfig(KmsConfig kmsConfig) {
        // Get raw data from config.
        final String encryptedStoreString = kmsConfig.get("kms.persistent_store");
        final String encryptedRmkString = kmsConfig.get("kms.azure.root_master_key");
        final String rmkId = kmsConfig.get("kms.azure.root_master_key_id");

        Preconditions.checkState(!Strings.isNullOrEmpty(encryptedStoreString), "KMS persistent store not present.");
        // Only the store and wrapped key are checked for emptiness; the UUID text goes straight to
        // UUID.fromString, which throws IllegalArgumentException on malformed text.
        Preconditions.checkState(!Strings.isNullOrEmpty(encryptedRmkString), "Azure KMS root master key not present.");

        // Read raw bytes from the entry data.
        final byte[] encryptedStore = DECODER.decode(encryptedStoreString);
        final byte[] encryptedRmk = DECODER.decode(encryptedRmkString);
        final UUID rmkUuid = UUID.fromString(rmkId);

        // The key id is read last and passed through without a check.
        return new AzureKeyVaultEnvelope(encryptedStore, encryptedRmk, rmkUuid, kmsConfig.get("kms.azure.key_id"));
    }
}
