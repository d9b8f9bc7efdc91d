package com.vallalor.keymanagement.keys;

import com.vallalor.crypto.EncryptionAlgorithm;

import javax.security.auth.Destroyable;

/**
 * Represents an auto-cleanable key
 */
public interface IKey extends Destroyable {
    /**
     * @return  The raw bytes representing the key.
     */
    byte[] getRaw();

    /**
     * @return  A base64 string representation of the key.
     */
    String getBase64();

    /**
     * @return  The encryption algorithm corresponding to this key.
     */
    EncryptionAlgorithm getAlgorithm();
}
