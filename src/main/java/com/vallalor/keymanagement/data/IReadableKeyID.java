package com.vallalor.keymanagement.data;

import java.util.UUID;

/**
 * An interface representing the KeyID and its wrapped {@link com.vallalor.keymanagement.proto.KeyID}.
 *
 */
public interface IReadableKeyID
{
    /**
     * Gets the version of the logic used to decipher this key id.
     *
     * @return The version
     */
    int getVersion();

    /**
     * Gets the ID of the KMS configuration used to cipher the ID.
     *
     * @return The ID of the KMS configuration
     */
    UUID getKeyManagementBackendID();

    /**
     * Gets the encrypted payload.
     *
     * @return The encrypted payload
     */
    byte[] getPayload();

    /**
     * Serializes the key id.
     *
     * @return Bytes representing the key id
     */
    byte[] serialize();
}
