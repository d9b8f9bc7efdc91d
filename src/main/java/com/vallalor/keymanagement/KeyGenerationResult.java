/*
 * Holds the generated key and its KeyID in final fields; the constructor stores both references as
 * given, with no null checks or copies.
 */
package com.vallalor.keymanagement;

import com.vallalor.keymanagement.keys.IKey;
import com.vallalor.keymanagement.keys.KeyID;

/**
 * POJO for holding results from generateCryptoKey
 */
public class KeyGenerationResult {
    private final IKey m_key;
    private final KeyID m_keyID;

    public KeyGenerationResult(IKey key, KeyID keyID) {
        m_keyID = keyID;
        m_key = key;
    }

    public IKey getKey() {
        return m_key;
    }

    public KeyID getKeyID() {
        return m_keyID;
    }
}
