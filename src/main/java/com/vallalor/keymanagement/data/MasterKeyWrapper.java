package com.vallalor.keymanagement.data;

import com.google.common.base.Preconditions;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.keymanagement.keys.KeyPurpose;
import com.vallalor.keymanagement.proto.KMSBackendInfo;
import com.vallalor.keymanagement.proto.Mapper;

/**
 * Wraps an instance of a MasterKey, retrieved from a KMS backend info
 *
 */
public class MasterKeyWrapper implements IMasterKey
{
    private final KMSBackendInfo.MasterKey m_masterKey;

    /**
     * Creates a new MasterKeyWrapper wrapping the passed in master key.
     *
     * @param masterKey The master key to wrap.
     */
    public MasterKeyWrapper(KMSBackendInfo.MasterKey masterKey)
    {
        validateDeserializedData(masterKey);
        m_masterKey = masterKey;
    }

    /**
     * Creates a new MasterKeyWrapper instance that wraps the passed in master key.
     *
     * @param masterKey The master key to wrap
     * @return A new instance that wraps masterKey
     */
    public static MasterKeyWrapper of(KMSBackendInfo.MasterKey masterKey)
    {
        return new MasterKeyWrapper(masterKey);
    }

    private static void validateDeserializedData(KMSBackendInfo.MasterKey masterKey)
    {
        Preconditions.checkArgument(masterKey.isInitialized());
        Preconditions.checkArgument(masterKey.getKey().size() > 0);
    }

    @Override
    public byte[] getKey()
    {
        return m_masterKey.getKey().toByteArray();
    }

    @Override
    public EncryptionAlgorithm getAlgorithm()
    {
        return Mapper.mapAlgorithm(m_masterKey.getAlgorithm());
    }

    @Override
    public KeyPurpose getPurpose()
    {
        return Mapper.mapPurpose(m_masterKey.getPurpose());
    }
}
