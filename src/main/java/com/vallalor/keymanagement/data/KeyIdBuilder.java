package com.vallalor.keymanagement.data;

import com.google.common.base.Preconditions;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.keymanagement.proto.KeyID;

import java.util.UUID;

/**
 * A builder for a {@link com.vallalor.keymanagement.proto.KeyID} and its wrapped
 * {@link com.vallalor.keymanagement.data.IReadableKeyID}.
 *
 */
public final class KeyIdBuilder
{
    /**
     * Stays 0 until withVersion is called, and build rejects 0, so a version must always be
     * supplied.
     */
    private int m_version;
    /**
     * Must be set before build, which calls toString on it; build does not check it otherwise.
     */
    private UUID m_keyManagementBackendID;
    private byte[] m_payload;

    private KeyIdBuilder()
    {
    }

    /**
     * Gets a new key ID builder.
     *
     * @return A new key ID builder.
     */
    public static KeyIdBuilder get()
    {
        return new KeyIdBuilder();
    }

    /**
     * Parses and deserializes a key ID from a serialized key ID.
     *
     * @param serializedKeyID A serialized key ID.
     * @return a deserialized key ID.
     * @throws IllegalArgumentException if serializedKeyID could not be parsed into a {@link IReadableKeyID}
     */
    public static IReadableKeyID parseFrom(byte[] serializedKeyID)
    {
        try
        {
            // Protobuf parse failures are rethrown unchecked as IllegalArgumentException, matching
            // the documented contract.
            return ReadableKeyIDWrapper.of(KeyID.parseFrom(serializedKeyID));
        }
        catch (InvalidProtocolBufferException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Applies the version to be written to the resulting {@link IReadableKeyID}.
     *
     * @param version The version.
     * @return This builder
     */
    public KeyIdBuilder withVersion(int version)
    {
        m_version = version;
        return this;
    }

    /**
     * Applies the ID of the KMS backend that was originally used to encrypt the payload.
     *
     * @param keyManagementBackendID The ID of the KMS Backend.
     * @return This builder
     */
    public KeyIdBuilder withKeyManagementBackendID(UUID keyManagementBackendID)
    {
        m_keyManagementBackendID = keyManagementBackendID;
        return this;
    }

    /**
     * Applies the encrypted payload (cipher text) to the resulting {@link IReadableKeyID}.
     *
     * @param payload The encrypted payload that contains the master key.
     * @return This builder
     */
    public KeyIdBuilder withPayload(byte[] payload)
    {
        // The array is held by reference and copied only in build, so changes made to it before
        // build end up in the key ID.
        m_payload = payload;
        return this;
    }

    /**
     * Builds the key ID.
     *
     * @return The new {@link IReadableKeyID}.
     * @throws IllegalStateException If required arguments are missing or invalid.
     */
    public IReadableKeyID build()
    {
        // A null payload fails with NullPointerException; an empty payload or a version of zero or
        // less fails with IllegalStateException.
        Preconditions.checkNotNull(m_payload);
        Preconditions.checkState(m_payload.length > 0);
        Preconditions.checkState(m_version > 0);
        // The proto stores the backend ID as its string form.
        return ReadableKeyIDWrapper.of(KeyID.newBuilder()
                .setVersion(m_version)
                .setKmsId(m_keyManagementBackendID.toString())
                .setPayload(ByteString.copyFrom(m_payload))
                .build());
    }
}
