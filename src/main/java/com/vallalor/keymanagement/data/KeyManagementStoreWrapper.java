package com.vallalor.keymanagement.data;

import com.google.common.base.Preconditions;
import com.vallalor.keymanagement.exceptions.InvalidKMSIDException;
import com.vallalor.keymanagement.proto.KeyManagementStore;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Wraps an instance of a KeyManagementStore, retrieved from the Persistent Store
 *
 */
public class KeyManagementStoreWrapper implements IKeyManagementStore
{
    private final KeyManagementStore m_store;

    /**
     * Creates a new KeyManagementStoreWrapper wrapping the passed in store.
     *
     * @param store The store to wrap.
     */
    public KeyManagementStoreWrapper(KeyManagementStore store)
    {
        validateDeserializedData(store);
        m_store = store;
    }

    /**
     * Creates a new KeyManagementStoreWrapper instance that wraps the passed in store.
     *
     * @param store The store to wrap
     * @return A new instance that wraps store
     */
    public static KeyManagementStoreWrapper of(KeyManagementStore store)
    {
        return new KeyManagementStoreWrapper(store);
    }

    private static void validateDeserializedData(KeyManagementStore store)
    {
        // The current back-end must be one of the listed back-ends.
        Preconditions.checkArgument(store.isInitialized());
        Preconditions.checkArgument(store.containsKmsBackends(store.getCurrentKmsId()),
                "KMS store does not list its current back-end");
    }

    @Override
    public IKeyManagementBackendInfo getInfoForCurrentPreferredBackEnd()
    {
        return KeyManagementBackendInfoWrapper.of(m_store.getKmsBackendsOrThrow(m_store.getCurrentKmsId()));
    }

    @Override
    public UUID getCurrentPreferredKMSBackEndID()
    {
        return UUID.fromString(m_store.getCurrentKmsId());
    }

    @Override
    public IKeyManagementBackendInfo getInfoForBackEnd(UUID id) throws InvalidKMSIDException
    {
        if (!m_store.containsKmsBackends(id.toString()))
        {
            throw new InvalidKMSIDException(id);
        }
        return KeyManagementBackendInfoWrapper.of(m_store.getKmsBackendsOrThrow(id.toString()));
    }

    @Override
    public Map<UUID, IKeyManagementBackendInfo> getAllBackEnds()
    {
        Map<UUID, IKeyManagementBackendInfo> result = new HashMap<>();
        m_store.getKmsBackendsMap().forEach((id, info) -> result.put(UUID.fromString(id), KeyManagementBackendInfoWrapper.of(info)));
        return result;
    }

    @Override
    public IKeyManagementStore joinedWithDataFrom(IKeyManagementStore other)
    {
        // The side whose current preferred back-end was initialized first is the merge perspective;
        // on a tie, this side is.
        boolean otherIsOlder = other.getInfoForCurrentPreferredBackEnd().getInitializationTime()
                .isBefore(getInfoForCurrentPreferredBackEnd().getInitializationTime());
        IKeyManagementStore perspective = otherIsOlder ? other : this;
        IKeyManagementStore joined = otherIsOlder ? this : other;

        KeyManagementStoreBuilder builder = KeyManagementStoreBuilder.get();
        Map<UUID, IKeyManagementBackendInfo> perspectiveBackEnds = perspective.getAllBackEnds();
        perspectiveBackEnds.values().forEach(builder::addKMSBackendInfo);
        // Back-ends only the other side has are added read-only, stamped now, so the perspective's
        // R/W back-end stays the only one.
        joined.getAllBackEnds().values().stream()
                .filter(info -> !perspectiveBackEnds.containsKey(info.getId()))
                .map(info -> info.isAllowedToWrite()
                        ? KeyManagementBackendInfoBuilder.get().withCopyOf(info).withIsReadWrite(false)
                                .withTransitionToReadOnly(Instant.now()).build()
                        : info)
                .forEach(builder::addKMSBackendInfo);
        return builder.build();
    }

    @Override
    public byte[] serialize()
    {
        return m_store.toByteArray();
    }
}
