/*
 * Makes a new random key for the given algorithm from the encoded bytes of a library-generated
 * secret key, and wraps those bytes with the same algorithm.
 */
package com.vallalor.keymanagement.keys.generation;

import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.crypto.util.SecretKeyGenerator;
import com.vallalor.keymanagement.keys.IKey;
import com.vallalor.keymanagement.keys.KeyEncryptionKey;

/**
 * Generates fresh random keys for callers of the KMS.
 */
public final class KeyEncryptionKeyGenerator {
    private KeyEncryptionKeyGenerator() {
    }

    public static IKey generateKey(EncryptionAlgorithm algorithm) {
        return new KeyEncryptionKey(SecretKeyGenerator.generateKey(algorithm).getEncoded(), algorithm);
    }
}
