// Stand-in for the maker's crypto library (com.vallalor.crypto), which no registry serves.
package com.vallalor.crypto.keys;

import com.google.common.base.Preconditions;
import com.vallalor.crypto.EncryptionAlgorithm;

import java.util.UUID;

/** A key, the algorithm it is used with, and the ID that names it. */
public class CryptoMetaData {
    private final byte[] m_key;
    private final EncryptionAlgorithm m_algorithm;
    private final UUID m_keyId;

    public CryptoMetaData(byte[] key, EncryptionAlgorithm algorithm, UUID keyId) {
        Preconditions.checkArgument(key != null && key.length * 8 == algorithm.getKeySizeInBits(),
                "Key does not fit " + algorithm);
        m_key = key.clone();
        m_algorithm = algorithm;
        m_keyId = Preconditions.checkNotNull(keyId);
    }

    public byte[] getKey() {
        return m_key;
    }

    public EncryptionAlgorithm getAlgorithm() {
        return m_algorithm;
    }

    public UUID getKeyId() {
        return m_keyId;
    }
}
