package com.vallalor.keymanagement.keys;

/**
 * KeyPurpose describes the purpose of a stored
 * CryptoKey associated with a {@link KeyID}.
 */
public enum KeyPurpose {
    /**
     * This is the sole constant, and KeyInfo.build() rejects a missing purpose.
     */
    EXTRACT_ENCRYPTION,
}
