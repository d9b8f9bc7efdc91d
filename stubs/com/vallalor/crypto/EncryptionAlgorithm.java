// Stand-in for the maker's crypto library (com.vallalor.crypto), which no registry serves.
package com.vallalor.crypto;

public enum EncryptionAlgorithm {
    /** AES in GCM mode with a 256-bit key. */
    AES_GCM_256("AES", 256);

    private final String m_keyAlgorithm;
    private final int m_keySizeInBits;

    EncryptionAlgorithm(String keyAlgorithm, int keySizeInBits) {
        m_keyAlgorithm = keyAlgorithm;
        m_keySizeInBits = keySizeInBits;
    }

    public String getKeyAlgorithm() {
        return m_keyAlgorithm;
    }

    public int getKeySizeInBits() {
        return m_keySizeInBits;
    }
}
