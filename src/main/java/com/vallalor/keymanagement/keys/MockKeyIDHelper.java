package com.vallalor.keymanagement.keys;

import com.google.common.base.Preconditions;
import com.vallalor.keymanagement.MockKeyManager;

import java.time.Instant;
import java.util.Base64;

/**
 * Encodes everything about a mock key into its KeyID (without the MOCK- prefix), as
 * "siteID:generationEpochMillis:Base64Key", so nothing needs to be stored.
 */
public final class MockKeyIDHelper {
    private static final String SEPARATOR = ":";

    private MockKeyIDHelper() {
    }

    public static String getKeyID(int siteID, Instant generationTime, byte[] key) {
        return siteID + SEPARATOR + generationTime.toEpochMilli() + SEPARATOR + Base64.getEncoder().encodeToString(key);
    }

    /**
     * @throws IllegalArgumentException if the KeyID is not a mock KeyID.
     */
    public static IKey getKey(KeyID keyID) {
        return new KeyEncryptionKey(split(keyID)[2], MockKeyManager.ALGORITHM);
    }

    /**
     * @throws IllegalArgumentException if the KeyID is not a mock KeyID.
     */
    public static KeyInfo getKeyInfo(KeyID keyID) {
        String[] parts = split(keyID);
        return new KeyInfo.Builder()
                .withSiteID(Integer.parseInt(parts[0]))
                .withGenerationTime(Instant.ofEpochMilli(Long.parseLong(parts[1])))
                .withExpirationTime(Instant.MAX)
                .withEncryptionAlgorithm(MockKeyManager.ALGORITHM)
                .withKeyManagementBackend(MockKeyManager.KMS_BACKEND)
                .withPurpose(MockKeyManager.PURPOSE)
                .build();
    }

    private static String[] split(KeyID keyID) {
        String[] parts = keyID.get().split(SEPARATOR, -1);
        Preconditions.checkArgument(parts.length == 3, "Not a mock KeyID");
        return parts;
    }
}
