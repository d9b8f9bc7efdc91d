/*
 * Carries the encryption algorithm chosen for a key being generated; it is set only through the
 * nested Builder, which rejects a null algorithm.
 */
package com.vallalor.keymanagement.encryption;

import com.google.common.base.Preconditions;
import com.vallalor.crypto.EncryptionAlgorithm;

/**
 * Parameters determining how to encrypt a generated key
 */
public class EncryptionParameters {
    /**
     * Stays null if withEncryptionAlgorithm is never called, so getEncryptionAlgorithm can return
     * null.
     */
    private EncryptionAlgorithm m_encryptionAlgorithm;

    public EncryptionAlgorithm getEncryptionAlgorithm() {
        return m_encryptionAlgorithm;
    }

    public static class Builder {
        private EncryptionParameters m_result = new EncryptionParameters();

        public Builder withEncryptionAlgorithm(EncryptionAlgorithm algorithm) {
            Preconditions.checkNotNull(algorithm);
            m_result.m_encryptionAlgorithm = algorithm;
            return this;
        }

        /**
         * Returns the same instance each time, so later builder calls change objects already
         * built.
         */
        public EncryptionParameters build() {
            return m_result;
        }
    }
}
