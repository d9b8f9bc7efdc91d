package com.vallalor.keymanagement.keys;

/**
 * KeyManagementBackend describes the specific Key Management System
 * supporting its associated {@link KeyID}.
 */
public enum KeyManagementBackend {
    /**
     * This is the sole constant, and KeyInfo.build() requires a backend to be set.
     */
    TABLEAU,
}
