package com.vallalor.keymanagement.data;

import com.google.common.base.Preconditions;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.keymanagement.keys.KeyManagementBackend;
import com.vallalor.keymanagement.keys.KeyPurpose;
import com.vallalor.keymanagement.proto.KeyIdPayload;
import com.vallalor.keymanagement.proto.Mapper;

import java.time.Instant;

/**
 * Builder for {@link KeyIdPayloadWrapper}
 *
 */
public final class KeyIdPayloadBuilder
{
    /**
     * Held by reference until build copies it into a ByteString.
     */
    private byte[] m_key;
    private KeyManagementBackend m_backend;
    private EncryptionAlgorithm m_algorithm;
    private KeyPurpose m_purpose;
    private Instant m_generationTime;
    private Instant m_expirationTime;
    /**
     * Defaults to 0, which build rejects; the wrapper additionally requires a positive ID.
     */
    private int m_siteId;

    private KeyIdPayloadBuilder()
    {
    }

    /**
     * Gets a new instance of a key id payload builder.
     *
     * @return A new instance of a key id payload builder.
     */
    public static KeyIdPayloadBuilder get()
    {
        return new KeyIdPayloadBuilder();
    }

    /**
     * Parses and deserializes a key id payload from a serialized key id payload.
     *
     * @param serializedPayload A serialized key id payload.
     * @return a deserialized key id payload
     * @throws IllegalArgumentException if serializedPayload could not be parsed into a {@link IKeyIdPayload}
     */
    public static IKeyIdPayload parseFrom(byte[] serializedPayload)
    {
        try
        {
            // Wrapper validation also throws IllegalArgumentException, so malformed bytes and an
            // empty key or bad site ID surface as the same exception type.
            return KeyIdPayloadWrapper.of(KeyIdPayload.parseFrom(serializedPayload));
        }
        catch (InvalidProtocolBufferException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Applies the key to be written to the resulting {@link IKeyIdPayload}. See
     * {@link IKeyIdPayload#getKey()}.
     *
     * @param key The key to use with the resulting {@link IKeyIdPayload}
     * @return This builder
     */
    public KeyIdPayloadBuilder withKey(byte[] key)
    {
        m_key = key;
        return this;
    }

    /**
     * Applies the backend to be written to the resulting {@link IKeyIdPayload}. See
     * {@link IKeyIdPayload#getKMSBackend()}.
     *
     * @param backend The backend to use with the resulting {@link IKeyIdPayload}
     * @return This builder
     */
    public KeyIdPayloadBuilder withBackend(KeyManagementBackend backend)
    {
        m_backend = backend;
        return this;
    }

    /**
     * Applies the algorithm to be written to the resulting {@link IKeyIdPayload}. See
     * {@link IKeyIdPayload#getAlgorithm()}.
     *
     * @param algorithm The algorithm to use with the resulting {@link IKeyIdPayload}
     * @return This builder
     */
    public KeyIdPayloadBuilder withAlgorithm(EncryptionAlgorithm algorithm)
    {
        m_algorithm = algorithm;
        return this;
    }

    /**
     * Applies the purpose to be written to the resulting {@link IKeyIdPayload}. See
     * {@link IKeyIdPayload#getPurpose()}
     *
     * @param purpose The purpose to use with the resulting {@link IKeyIdPayload}
     * @return This builder
     */
    public KeyIdPayloadBuilder withPurpose(KeyPurpose purpose)
    {
        m_purpose = purpose;
        return this;
    }

    /**
     * Applies the generation time to be written to the resulting {@link IKeyIdPayload}. See
     * {@link IKeyIdPayload#getGenerationTime()}.
     *
     * @param generationTime The generation time to use with the resulting {@link IKeyIdPayload}.
     * @return This builder
     */
    public KeyIdPayloadBuilder withGenerationTime(Instant generationTime)
    {
        m_generationTime = generationTime;
        return this;
    }

    /**
     * Applies the expiration time to be written to the resulting {@link IKeyIdPayload}. See
     * {@link IKeyIdPayload#getExpirationTime()}.
     *
     * @param expirationTime The expiration time to use with the resulting {@link IKeyIdPayload}.
     * @return This builder
     */
    public KeyIdPayloadBuilder withExpirationTime(Instant expirationTime)
    {
        m_expirationTime = expirationTime;
        return this;
    }

    /**
     * Applies the site ID to be written to the resulting {@link IKeyIdPayload}. See
     * {@link IKeyIdPayload#getSite()}.
     *
     * @param siteId The site ID to use with the resulting {@link IKeyIdPayload}.
     * @return This builder
     */
    public KeyIdPayloadBuilder withSiteId(int siteId)
    {
        m_siteId = siteId;
        return this;
    }

    /**
     * Builds the resulting {@link IKeyIdPayload}
     *
     * @return the resulting {@link IKeyIdPayload}
     * @throws IllegalArgumentException if deserialized data could not be initialized into a {@link IKeyIdPayload}
     * @throws IllegalStateException If required arguments are missing or invalid
     */
    public IKeyIdPayload build()
    {
        // Only the site ID is checked up front: 0 fails here with IllegalStateException, while a
        // negative ID passes and then fails in the wrapper with IllegalArgumentException.
        Preconditions.checkState(m_siteId != 0);
        KeyIdPayload.Builder result = KeyIdPayload.newBuilder();
        // All other fields must be set, because a null key or time throws NullPointerException.
        // Times keep only whole epoch seconds, so 1.9s after the epoch is stored as 1.
        result.setKey(ByteString.copyFrom(m_key))
                .setBackend(Mapper.mapBackend(m_backend))
                .setAlgorithm(Mapper.mapAlgorithm(m_algorithm))
                .setPurpose(Mapper.mapPurpose(m_purpose))
                .setGenerationTime(m_generationTime.getEpochSecond())
                .setExpirationTime(m_expirationTime.getEpochSecond())
                .setSiteId(m_siteId);
        // The wrapper rejects an empty key with IllegalArgumentException.
        return KeyIdPayloadWrapper.of(result.build());
    }
}
