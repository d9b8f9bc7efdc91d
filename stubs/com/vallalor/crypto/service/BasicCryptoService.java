// Stand-in for the maker's crypto library (com.vallalor.crypto), which no registry serves.
package com.vallalor.crypto.service;

import com.vallalor.crypto.keys.CryptoMetaData;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a fresh random 12-byte IV per call. The output is IV followed by ciphertext and
 * tag; the key ID is bound as additional authenticated data, so a tampered ciphertext, another key
 * or another key ID fails to decrypt.
 */
public class BasicCryptoService {
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final CryptoMetaData m_metaData;

    public BasicCryptoService(CryptoMetaData metaData) {
        m_metaData = metaData;
    }

    public byte[] encryptBytesRaw(byte[] plaintext) {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        byte[] ciphertext = run(Cipher.ENCRYPT_MODE, iv, plaintext, 0, plaintext.length);
        return ByteBuffer.allocate(IV_LENGTH + ciphertext.length).put(iv).put(ciphertext).array();
    }

    /**
     * @throws IllegalArgumentException when the input is not a ciphertext of this key and key ID.
     */
    public byte[] decryptBytesRaw(byte[] encrypted) {
        if (encrypted.length < IV_LENGTH) {
            throw new IllegalArgumentException("Ciphertext is too short");
        }
        return run(Cipher.DECRYPT_MODE, Arrays.copyOf(encrypted, IV_LENGTH), encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
    }

    private byte[] run(int mode, byte[] iv, byte[] input, int offset, int length) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(m_metaData.getKey(), m_metaData.getAlgorithm().getKeyAlgorithm()),
                    new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            cipher.updateAAD(m_metaData.getKeyId().toString().getBytes(StandardCharsets.UTF_8));
            return cipher.doFinal(input, offset, length);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("AES-GCM " + (mode == Cipher.ENCRYPT_MODE ? "encryption" : "decryption") + " failed", e);
        }
    }
}
