// Stand-in for the maker's crypto library (com.vallalor.crypto), which no registry serves.
package com.vallalor.crypto.util;

import com.vallalor.crypto.EncryptionAlgorithm;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class SecretKeyGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    private SecretKeyGenerator() {
    }

    /** Generates a fresh random key of the algorithm's type and size. */
    public static SecretKey generateKey(EncryptionAlgorithm algorithm) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance(algorithm.getKeyAlgorithm());
            generator.init(algorithm.getKeySizeInBits(), RANDOM);
            return generator.generateKey();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
