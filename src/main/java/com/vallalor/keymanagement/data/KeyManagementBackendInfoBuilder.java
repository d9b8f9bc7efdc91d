package com.vallalor.keymanagement.data;

import com.google.common.base.Preconditions;
import com.vallalor.keymanagement.keys.KeyManagementBackend;
import com.vallalor.keymanagement.proto.KMSBackendInfo;
import com.vallalor.keymanagement.proto.Mapper;

import java.time.Instant;
import java.util.UUID;

/**
 * Builder for {@link KeyManagementBackendInfoWrapper}
 *
 */
public final class KeyManagementBackendInfoBuilder
{
    /**
     * Epoch zero marks a time that was never set; m_transitionToReadOnly starts at this value.
     */
    public static final Instant UNDEFINED_TIMESTAMP = Instant.ofEpochSecond(0L);

    private UUID m_id;
    private KeyManagementBackend m_backendType;
    /**
     * Defaults to false, so the info is read-only unless withIsReadWrite(true) is called.
     */
    private boolean m_isReadWrite;
    /**
     * These three times have no default; if any is unset, build throws NullPointerException when
     * reading its epoch seconds.
     */
    private Instant m_initializationTime;
    private Instant m_expirationTime;
    private Instant m_firstTransitionToWrite;
    private Instant m_transitionToReadOnly = UNDEFINED_TIMESTAMP;
    /**
     * Written into the proto only for TABLEAU backends.
     */
    private IKMSData m_data;

    private KeyManagementBackendInfoBuilder()
    {
    }

    /**
     * Gets a new instance of a KeyManagementBackendInfoBuilder
     *
     * @return A new instance of a KeyManagementBackendInfoBuilder.
     */
    public static KeyManagementBackendInfoBuilder get()
    {
        return new KeyManagementBackendInfoBuilder();
    }

    /**
     * Copies and applies the all of the attributes from another KMS backend instance
     *
     * @param backendInfo The instance to copy
     * @return This builder, with the copied data applied
     */
    public KeyManagementBackendInfoBuilder withCopyOf(IKeyManagementBackendInfo backendInfo)
    {
        // Every field, including the ID, is copied, so later with-calls are needed to produce a
        // distinct backend. The data arrives as the source's master key.
        m_backendType = backendInfo.getKMSBackEnd();
        m_data = backendInfo.getData();
        m_expirationTime = backendInfo.getExpirationTime();
        m_firstTransitionToWrite = backendInfo.getFirstTransitionToWrite();
        m_initializationTime = backendInfo.getInitializationTime();
        m_id = backendInfo.getId();
        m_isReadWrite = backendInfo.isAllowedToWrite();
        m_transitionToReadOnly = backendInfo.getTransitionToReadOnly();
        return this;
    }

    /**
     * Applies the built KMS Backend Info's ID for identification. See
     * {@link IKeyManagementBackendInfo#getId()}.
     *
     * @param id The ID to associate with this backend
     * @return This builder
     */
    public KeyManagementBackendInfoBuilder withId(UUID id)
    {
        m_id = id;
        return this;
    }

    /**
     * Applies the backend type that will be included in the {@link IKeyManagementBackendInfo}.
     *
     * @param backendType The {@link KeyManagementBackend} to return from {@link IKeyManagementBackendInfo#getKMSBackEnd()}
     * @return This builder
     */
    public KeyManagementBackendInfoBuilder withBackendType(KeyManagementBackend backendType)
    {
        m_backendType = backendType;
        return this;
    }

    /**
     * Applies if the built backend info is read/write. See {@link IKeyManagementBackendInfo#isAllowedToWrite()}.
     *
     * @param isReadWrite If the resulting instance is a read/write backend or not.
     * @return This builder
     */
    public KeyManagementBackendInfoBuilder withIsReadWrite(boolean isReadWrite)
    {
        m_isReadWrite = isReadWrite;
        return this;
    }

    /**
     * Applies the initialization time of the built KMS Backend Info. See
     * {@link IKeyManagementBackendInfo#getInitializationTime()}.
     *
     * @param initializationTime The initialization time
     * @return This builder
     */
    public KeyManagementBackendInfoBuilder withInitializationTime(Instant initializationTime)
    {
        m_initializationTime = initializationTime;
        return this;
    }

    /**
     * Applies the expiration time of the built KMS Backend Info. See
     * {@link IKeyManagementBackendInfo#getExpirationTime()}.
     *
     * @param expirationTime The expiration time
     * @return This builder
     */
    public KeyManagementBackendInfoBuilder withExpirationTime(Instant expirationTime)
    {
        m_expirationTime = expirationTime;
        return this;
    }

    /**
     * Applies the first time (inclusive) when it makes sense to transition using the backend-info. See
     * {@link IKeyManagementBackendInfo#getFirstTransitionToWrite()}.
     *
     * @param firstTransitionToWrite The first time to use for writing, inclusive.
     * @return This builder
     */
    public KeyManagementBackendInfoBuilder withFirstTransitionToWrite(Instant firstTransitionToWrite)
    {
        m_firstTransitionToWrite = firstTransitionToWrite;
        return this;
    }

    /**
     * Applies the time in which it no longer makes sense to use the backend-info for writing. See
     * {@link IKeyManagementBackendInfo#getTransitionToReadOnly()}. If never applied, then will default to
     * {@link #UNDEFINED_TIMESTAMP}.
     *
     * @param transitionToReadOnly The last time (exclusive) in which writing using the backend-info is valid.
     * @return This builder
     */
    public KeyManagementBackendInfoBuilder withTransitionToReadOnly(Instant transitionToReadOnly)
    {
        m_transitionToReadOnly = transitionToReadOnly;
        return this;
    }

    /**
     * Applies the first {@link IMasterKey} that will be used by the backend-info, used by a KMS Backend to encrypt/decrypt
     * payloads into {@link com.vallalor.crypto.impl.CipherText}. See
     * {@link IKeyManagementBackendInfo#getMasterKey()}.
     *
     * @param masterKey The master key used by the KMS backend for encrypting/decrypting to the end user.
     * @return This builder
     */
    public KeyManagementBackendInfoBuilder withMasterKey(IMasterKey masterKey)
    {
        // Stored as generic KMS data; build checks its type again before using it.
        m_data = masterKey;
        return this;
    }

    /**
     * Builds the key management backend-info instance using the proto's built instance.
     *
     * @return A new instance of a KeyManagementBackendInfo
     * @throws IllegalArgumentException if deserialized data could not be initialized into an {@link IKeyManagementBackendInfo}
     * @throws IllegalStateException If required parameters are missing or invalid.
     */
    public IKeyManagementBackendInfo build()
    {
        // Only the ID is checked explicitly; other missing fields surface below as
        // NullPointerException.
        Preconditions.checkState(m_id != null);
        KMSBackendInfo.Builder result = KMSBackendInfo.newBuilder()
                .setId(m_id.toString())
                .setBackend(Mapper.mapBackend(m_backendType));

        // The boolean maps onto the proto's two-state enum.
        if (m_isReadWrite)
        {
            result.setReadWriteState(KMSBackendInfo.ReadWriteState.READ_WRITE);
        }
        else
        {
            result.setReadWriteState(KMSBackendInfo.ReadWriteState.READ_ONLY);
        }

        // Times are stored as whole epoch seconds, so any fraction of a second is dropped.
        result.setInitializationTime(m_initializationTime.getEpochSecond())
                .setExpirationTime(m_expirationTime.getEpochSecond())
                .setTransitionToWrite(m_firstTransitionToWrite.getEpochSecond())
                .setTransitionToReadOnly(m_transitionToReadOnly.getEpochSecond());

        // Only TABLEAU sets a master key. For any other type hasMasterKey stays false and the
        // check below throws, so only TABLEAU backends build.
        if (m_backendType == KeyManagementBackend.TABLEAU)
        {
            // A TABLEAU backend whose data is missing or not a master key throws
            // IllegalStateException rather than ClassCastException.
            Preconditions.checkState(m_data instanceof IMasterKey);
            result.setMasterKey(Mapper.mapMasterKey((IMasterKey) m_data));
        }

        // Guards the invariant that every built info carries a master key.
        Preconditions.checkState(result.hasMasterKey(), "Can not build KMS backend info without any KMS data");
        return KeyManagementBackendInfoWrapper.of(result.build());
    }
}
