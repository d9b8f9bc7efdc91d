/*
 * Holds its own copy of the key bytes with the algorithm and hands out only copies, so callers
 * cannot change the stored key; after destroy, getRaw and getBase64 throw IllegalStateException
 * while getAlgorithm still works.
 */
package com.vallalor.keymanagement.keys;

import com.google.common.base.Preconditions;
import com.vallalor.crypto.EncryptionAlgorithm;

import java.util.Arrays;
import java.util.Base64;

/**
 * A key handed to the caller. destroy() zeroes the key bytes; the key cannot be read after that.
 */
public class KeyEncryptionKey implements IKey {
    private final byte[] m_key;
    private final EncryptionAlgorithm m_algorithm;
    private boolean m_isDestroyed;

    public KeyEncryptionKey(byte[] key, EncryptionAlgorithm algorithm) {
        Preconditions.checkArgument(key != null && key.length > 0, "Key must not be empty");
        // Cloned so that zeroing in destroy does not touch the caller's array, and later writes to
        // that array cannot change this key.
        m_key = key.clone();
        m_algorithm = Preconditions.checkNotNull(algorithm);
    }

    /**
     * @param base64Key The key bytes as Base64 text.
     */
    public KeyEncryptionKey(String base64Key, EncryptionAlgorithm algorithm) {
        // Text that is not valid Base64 makes the decoder throw IllegalArgumentException before
        // the length and null checks run.
        this(Base64.getDecoder().decode(base64Key), algorithm);
    }

    @Override
    public byte[] getRaw() {
        Preconditions.checkState(!m_isDestroyed, "Key has been destroyed");
        return m_key.clone();
    }

    @Override
    public String getBase64() {
        return Base64.getEncoder().encodeToString(getRaw());
    }

    @Override
    public EncryptionAlgorithm getAlgorithm() {
        return m_algorithm;
    }

    @Override
    public void destroy() {
        Arrays.fill(m_key, (byte) 0);
        m_isDestroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return m_isDestroyed;
    }
}
