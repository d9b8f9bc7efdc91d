package com.vallalor.keymanagement.keys;

import com.google.common.base.Preconditions;
import com.vallalor.keymanagement.constants.Versioning;
import com.vallalor.keymanagement.data.IReadableKeyID;
import com.vallalor.keymanagement.data.KeyIdBuilder;

import java.util.Base64;
import java.util.UUID;

/**
 * Converts between a {@link KeyID} and its readable form: the Base64 text of a serialized
 * {@link com.vallalor.keymanagement.proto.KeyID} holding the format version, the ID of the KMS
 * backend that encrypted the payload, and the encrypted payload.
 */
public final class KeyIDFormatter {
    private KeyIDFormatter() {
    }

    public static KeyID constructKeyID(byte[] encryptedPayload, UUID kmsId) {
        IReadableKeyID readableKeyID = KeyIdBuilder.get()
                .withVersion(Versioning.KEY_ID_FORMAT_VERSION)
                .withKeyManagementBackendID(kmsId)
                .withPayload(encryptedPayload)
                .build();
        return new KeyID(Base64.getEncoder().encodeToString(readableKeyID.serialize()));
    }

    /**
     * @throws IllegalArgumentException if the KeyID is not in this format.
     */
    public static UUID getKeyManagementBackend(KeyID keyID) {
        return read(keyID).getKeyManagementBackendID();
    }

    /**
     * @throws IllegalArgumentException if the KeyID is not in this format.
     */
    public static byte[] getPayload(KeyID keyID) {
        return read(keyID).getPayload();
    }

    private static IReadableKeyID read(KeyID keyID) {
        IReadableKeyID readableKeyID = KeyIdBuilder.parseFrom(Base64.getDecoder().decode(keyID.get()));
        Preconditions.checkArgument(readableKeyID.getVersion() == Versioning.KEY_ID_FORMAT_VERSION,
                "Unsupported KeyID format version " + readableKeyID.getVersion());
        return readableKeyID;
    }
}
