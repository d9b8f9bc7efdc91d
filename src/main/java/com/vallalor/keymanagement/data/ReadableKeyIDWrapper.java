package com.vallalor.keymanagement.data;

import com.google.common.base.Preconditions;
import com.vallalor.keymanagement.proto.KeyID;

import java.util.UUID;

/**
 * Wraps an instance of a KeyID, read from a {@link com.vallalor.keymanagement.keys.KeyID}
 *
 */
public class ReadableKeyIDWrapper implements IReadableKeyID
{
    private final KeyID m_keyID;

    /**
     * Creates a new ReadableKeyIDWrapper wrapping the passed in key id.
     *
     * @param keyID The key id to wrap.
     */
    public ReadableKeyIDWrapper(KeyID keyID)
    {
        validateDeserializedData(keyID);
        m_keyID = keyID;
    }

    /**
     * Creates a new ReadableKeyIDWrapper instance that wraps the passed in key id.
     *
     * @param keyID The key id to wrap
     * @return A new instance that wraps keyID
     */
    public static ReadableKeyIDWrapper of(KeyID keyID)
    {
        return new ReadableKeyIDWrapper(keyID);
    }

    private static void validateDeserializedData(KeyID keyID)
    {
        Preconditions.checkArgument(keyID.isInitialized());
        Preconditions.checkArgument(keyID.getPayload().size() > 0);
    }

    @Override
    public int getVersion()
    {
        return m_keyID.getVersion();
    }

    @Override
    public UUID getKeyManagementBackendID()
    {
        return UUID.fromString(m_keyID.getKmsId());
    }

    @Override
    public byte[] getPayload()
    {
        return m_keyID.getPayload().toByteArray();
    }

    @Override
    public byte[] serialize()
    {
        return m_keyID.toByteArray();
    }
}
