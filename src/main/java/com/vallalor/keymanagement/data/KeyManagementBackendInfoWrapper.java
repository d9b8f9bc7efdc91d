/*
 * Wraps a KMS backend info protocol buffer and serves it as IKeyManagementBackendInfo, converting
 * fields on each call. The string id becomes a UUID, the backend enum goes through Mapper, the
 * read/write state becomes a boolean, and epoch-second fields become Instant values. Construction
 * only checks that the message is initialized, and the wrapper holds no other state. Both getData
 * and getMasterKey return the stored master key wrapped as an IMasterKey, so callers get a new
 * wrapper on every call.
 */
package com.vallalor.keymanagement.data;

import com.google.common.base.Preconditions;
import com.vallalor.keymanagement.keys.KeyManagementBackend;
import com.vallalor.keymanagement.proto.KMSBackendInfo;
import com.vallalor.keymanagement.proto.Mapper;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

/**
 * Wrapper for KeyManagementBackendInfo.
 *
 * Acts as a singular, serializable recipe for recreating a KMS back-end.
 *
 */
public class KeyManagementBackendInfoWrapper implements IKeyManagementBackendInfo
{
    private final KMSBackendInfo m_kmsBackendInfo;

    /**
     * Creates a new KeyManagementBackendInfoWrapper wrapping the passed in info.
     *
     * @param info The info to wrap
     */
    public KeyManagementBackendInfoWrapper(KMSBackendInfo info)
    {
        validateDeserializedData(info);
        m_kmsBackendInfo = info;
    }

    /**
     * Creates a new KeyManagementBackendInfoWrapper instance that wraps the passed in info
     *
     * @param info The info to wrap
     * @return A new instance that wraps info
     */
    public static KeyManagementBackendInfoWrapper of(KMSBackendInfo info)
    {
        return new KeyManagementBackendInfoWrapper(info);
    }

    private static void validateDeserializedData(KMSBackendInfo info)
    {
        // Only protobuf initialization is checked here; the id string is not parsed until getId
        // runs.
        Preconditions.checkArgument(info.isInitialized());
    }

    @Override
    public UUID getId()
    {
        // UUID.fromString throws IllegalArgumentException if the stored id is malformed; ids
        // written from UUID.toString in KeyManagementBackendInfoBuilder parse back unchanged.
        return UUID.fromString(m_kmsBackendInfo.getId());
    }

    @Override
    public KeyManagementBackend getKMSBackEnd()
    {
        return Mapper.mapBackend(m_kmsBackendInfo.getBackend());
    }

    @Override
    public IKMSData getData()
    {
        return getMasterKey();
    }

    @Override
    public IMasterKey getMasterKey() throws UnsupportedOperationException
    {
        return MasterKeyWrapper.of(m_kmsBackendInfo.getMasterKey());
    }

    @Override
    public boolean isAllowedToWrite()
    {
        // Any state other than READ_WRITE, including READ_ONLY, counts as not writable.
        return m_kmsBackendInfo.getReadWriteState() == KMSBackendInfo.ReadWriteState.READ_WRITE;
    }

    @Override
    public Instant getInitializationTime()
    {
        return Instant.ofEpochSecond(m_kmsBackendInfo.getInitializationTime());
    }

    @Override
    public Instant getExpirationTime()
    {
        return Instant.ofEpochSecond(m_kmsBackendInfo.getExpirationTime());
    }

    @Override
    public Instant getFirstTransitionToWrite()
    {
        return Instant.ofEpochSecond(m_kmsBackendInfo.getTransitionToWrite());
    }

    @Override
    public Instant getTransitionToReadOnly()
    {
        // A stored zero reads back as the epoch, which is the same instant as UNDEFINED_TIMESTAMP,
        // the builder's default when no read-only transition was set.
        return Instant.ofEpochSecond(m_kmsBackendInfo.getTransitionToReadOnly());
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
        KeyManagementBackendInfoWrapper that = (KeyManagementBackendInfoWrapper) o;
        // Equality follows protobuf message equality, so two wrappers built from identical fields
        // are equal even if they are separate instances.
        return Objects.equals(m_kmsBackendInfo, that.m_kmsBackendInfo);
    }

    @Override
    public int hashCode()
    {
        return m_kmsBackendInfo.hashCode();
    }
}
