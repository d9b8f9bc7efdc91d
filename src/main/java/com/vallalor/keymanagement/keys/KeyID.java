package com.vallalor.keymanagement.keys;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

/**
 * KeyIDs are non-empty strings of up to {@value MAX_LENGTH} characters used to identify keys.
 *
 * KeyIDs also have an AuditID associated with them lazily on the first
 * call to getAuditID(). The AuditID is a hash of the KeyID.
 */
public class KeyID {
    public static final int MAX_LENGTH = 2000;

    /**
     * AuditIDs are calculated via running the KeyIDs through this
     * cryptographic hash function.
     */
    public static final HashFunction AUDIT_ID_HASH_FUNCTION = Hashing.sha256();

    private final String m_keyID;

    /**
     * AuditID associated with the KeyID lazily.
     */
    private Optional<String> m_auditID;

    public KeyID(String keyID) {
        // Rejects null, empty and over-length input. Length counts UTF-16 units, so 1001
        // supplementary characters (2002 units) fail.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(keyID) && keyID.length() <= MAX_LENGTH);
        m_keyID = keyID;
        m_auditID = Optional.empty();
    }

    public String get() {
        return m_keyID;
    }

    /**
     * Unsynchronized. Concurrent first calls may each compute the hash, but they produce equal
     * strings.
     */
    public String getAuditID() {
        if (!m_auditID.isPresent()) {
            m_auditID = Optional.of(calculateAuditID(m_keyID));
        }

        return m_auditID.get();
    }

    /**
     * Calculates the AuditID associated with a KeyID.
     *
     * @param id    The KeyID to associate with an AuditID.
     * @return      The AuditID associated with this KeyID.
     */
    static String calculateAuditID(String id) {
        // SHA-256 yields 32 bytes, so the Base64 AuditID is always 44 characters ending in one
        // '='.
        final byte[] hash = AUDIT_ID_HASH_FUNCTION.hashBytes(id.getBytes(StandardCharsets.UTF_8)).asBytes();
        return Base64.getEncoder().encodeToString(hash);
    }
}
