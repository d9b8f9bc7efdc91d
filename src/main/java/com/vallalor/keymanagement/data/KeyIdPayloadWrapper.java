/*
 * Wraps a parsed key ID payload protocol buffer and exposes it through IKeyIdPayload. On every
 * call it maps protobuf enums to the project's enum types through Mapper and turns epoch-second
 * fields into Instant values. The constructor validates the message before storing it, so any
 * instance holds an initialized payload with a non-empty key and a positive site ID. The wrapper
 * adds no state of its own, and equality and hashing delegate to the wrapped message.
 */
package com.vallalor.keymanagement.data;

import com.google.common.base.Preconditions;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.keymanagement.keys.KeyManagementBackend;
import com.vallalor.keymanagement.keys.KeyPurpose;
import com.vallalor.keymanagement.proto.KeyIdPayload;
import com.vallalor.keymanagement.proto.Mapper;

import java.time.Instant;
import java.util.Objects;

/**
 * Wraps an instance of a KeyIDPayload, retrieved from the Persistent Store
 *
 */
public class KeyIdPayloadWrapper implements IKeyIdPayload
{
    private final KeyIdPayload m_payload;

    /**
     * Creates a new KeyIdPayloadWrapper wrapping the passed in payload.
     *
     * @param payload The payload to wrap.
     */
    public KeyIdPayloadWrapper(KeyIdPayload payload)
    {
        validateDeserializedData(payload);
        m_payload = payload;
    }

    /**
     * Creates a new KeyIDPayload instance that wraps the passed in payload.
     *
     * @param payload The payload to wrap
     * @return A new instance that wraps payload
     */
    public static KeyIdPayloadWrapper of(KeyIdPayload payload)
    {
        return new KeyIdPayloadWrapper(payload);
    }

    private static void validateDeserializedData(KeyIdPayload payload)
    {
        // Each check throws IllegalArgumentException, the same exception type that the parseFrom
        // methods use for unparseable bytes.
        Preconditions.checkArgument(payload.isInitialized());
        Preconditions.checkArgument(payload.getKey().size() > 0);
        // Zero and negative site IDs both fail here, so a payload whose site ID was left at the
        // protobuf default of zero cannot be wrapped.
        Preconditions.checkArgument(payload.getSiteId() > 0);
    }

    @Override
    public byte[] getKey()
    {
        // ByteString.toByteArray returns a new array on each call, so changing the result does not
        // alter the wrapped key.
        return m_payload.getKey().toByteArray();
    }

    @Override
    public KeyManagementBackend getKMSBackend()
    {
        return Mapper.mapBackend(m_payload.getBackend());
    }

    @Override
    public EncryptionAlgorithm getAlgorithm()
    {
        return Mapper.mapAlgorithm(m_payload.getAlgorithm());
    }

    @Override
    public KeyPurpose getPurpose()
    {
        return Mapper.mapPurpose(m_payload.getPurpose());
    }

    @Override
    public Instant getGenerationTime()
    {
        // Times are stored as whole epoch seconds, so any sub-second part is lost: an instant at
        // 10.7 s reads back as 10 s.
        return Instant.ofEpochSecond(m_payload.getGenerationTime());
    }

    @Override
    public Instant getExpirationTime()
    {
        return Instant.ofEpochSecond(m_payload.getExpirationTime());
    }

    @Override
    public int getSite()
    {
        return m_payload.getSiteId();
    }

    @Override
    public byte[] serialize()
    {
        return m_payload.toByteArray();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        KeyIdPayloadWrapper that = (KeyIdPayloadWrapper) o;
        // Two wrappers are equal exactly when their protobuf messages are equal field by field.
        return Objects.equals(m_payload, that.m_payload);
    }

    @Override
    public int hashCode()
    {
        return m_payload.hashCode();
    }
}
