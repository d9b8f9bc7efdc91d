/*
 * Holds metadata for a stored key: generation and expiration times, algorithm, backend, purpose
 * and site. Values are set through the nested Builder's with-methods in any order, and build()
 * checks them all at once; the getters only read.
 */
package com.vallalor.keymanagement.keys;

import com.google.common.base.Preconditions;
import com.vallalor.crypto.EncryptionAlgorithm;

import java.time.Instant;

/**
 * This class holds metadata about stored KeyIDs.
 */
public class KeyInfo {
    private Instant m_generationTime;

    private Instant m_expirationTime;
    private EncryptionAlgorithm m_encryptionAlgorithm;

    private KeyManagementBackend m_kms;
    private KeyPurpose m_purpose;
    /**
     * Zero counts as unset: validateFields rejects a site ID of 0, while negative values pass.
     */
    private int m_siteID;

    public Instant getGenerationTime() {
        return m_generationTime;
    }

    public Instant getExpirationTime() {
        return m_expirationTime;
    }

    public EncryptionAlgorithm getEncryptionAlgorithm() {
        return m_encryptionAlgorithm;
    }

    public KeyManagementBackend getKeyManagementBackend() {
        return m_kms;
    }

    public KeyPurpose getKeyPurpose() {
        return m_purpose;
    }

    public int getSiteID() {
        return m_siteID;
    }

    /**
     * A null field raises NullPointerException and a zero site ID raises IllegalArgumentException,
     * checked in the order written, so only the first problem is reported.
     */
    private KeyInfo validateFields() {
        Preconditions.checkNotNull(m_generationTime);
        Preconditions.checkNotNull(m_expirationTime);
        Preconditions.checkNotNull(m_encryptionAlgorithm);
        Preconditions.checkNotNull(m_kms);
        Preconditions.checkNotNull(m_purpose);
        Preconditions.checkArgument(m_siteID != 0);
        return this;
    }

    public static class Builder {
        /** Members are not copied upon calling build(). */
        private KeyInfo m_result = new KeyInfo();

        public Builder withGenerationTime(Instant time) {
            m_result.m_generationTime = time;
            return this;
        }

        public Builder withExpirationTime(Instant time) {
            m_result.m_expirationTime = time;
            return this;
        }

        public Builder withEncryptionAlgorithm(EncryptionAlgorithm algorithm) {
            m_result.m_encryptionAlgorithm = algorithm;
            return this;
        }

        public Builder withKeyManagementBackend(KeyManagementBackend kms) {
            m_result.m_kms = kms;
            return this;
        }

        public Builder withPurpose(KeyPurpose purpose) {
            m_result.m_purpose = purpose;
            return this;
        }

        public Builder withSiteID(int siteID) {
            m_result.m_siteID = siteID;
            return this;
        }

        /**
         * Validates and returns the builder's own instance, so with-methods called afterwards
         * alter that KeyInfo without revalidation, and calling build() twice yields the same
         * object.
         */
        public KeyInfo build() {
            return m_result.validateFields();
        }
    }
}
