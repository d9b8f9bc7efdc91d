package com.vallalor.keymanagement.data;

import com.google.common.base.Preconditions;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.keymanagement.proto.KMSBackendInfo;
import com.vallalor.keymanagement.proto.KeyManagementStore;
import com.vallalor.keymanagement.proto.Mapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Builder for {@link KeyManagementStoreWrapper}.
 *
 */
public final class KeyManagementStoreBuilder
{
    /**
     * Keyed by the ID string, so a duplicate ID is detected before anything is inserted.
     */
    private Map<String, KMSBackendInfo> m_infoMap = new HashMap<>();
    /**
     * Holds the ID of the single R/W backend, which becomes the store's current ID.
     */
    private Optional<String> m_currentKMSID = Optional.empty();

    private KeyManagementStoreBuilder()
    {
    }

    /**
     * Gets a new instance of a KeyManagementStoreBuilder.
     *
     * @return A new instance of a KeyManagementStoreBuilder.
     */
    public static KeyManagementStoreBuilder get()
    {
        return new KeyManagementStoreBuilder();
    }

    /**
     * Parses and deserializes a key management store from a serialized key management store.
     *
     * @param serializedStore A serialized key management store.
     * @return a deserialized key management store.
     * @throws IllegalArgumentException if serializedStore could not be parsed into a {@link IKeyManagementStore}
     */
    public static IKeyManagementStore parseFrom(byte[] serializedStore)
    {
        try
        {
            // Both parse failures and wrapper rejection reach the caller as
            // IllegalArgumentException.
            return KeyManagementStoreWrapper.of(KeyManagementStore.parseFrom(serializedStore));
        }
        catch (InvalidProtocolBufferException e)
        {
            throw new IllegalArgumentException("Could not parse KMS Store. Configuration has been corrupted", e);
        }
    }

    /**
     * Adds an {@link IKeyManagementBackendInfo} to the resulting {@link IKeyManagementStore} that this builder creates.
     * Additionally, the instances added to this builder should have different values for their
     * {@link IKeyManagementBackendInfo#getId()}, and only one back-end added to this builder may have
     * {@link IKeyManagementBackendInfo#isAllowedToWrite()} be true.
     * This method validates these constraints as a part of its execution.
     *
     * @param info The info to add
     * @return This builder
     */
    public KeyManagementStoreBuilder addKMSBackendInfo(IKeyManagementBackendInfo info)
    {
        String id = info.getId().toString();
        // A duplicate ID throws IllegalArgumentException and a second R/W backend throws
        // IllegalStateException; both checks run before the map changes, so a failed add leaves
        // the builder unchanged.
        Preconditions.checkArgument(!m_infoMap.containsKey(id), "Can not add two back-ends with the same ID");
        if (info.isAllowedToWrite())
        {
            Preconditions.checkState(!m_currentKMSID.isPresent(), "Can not add two R/W KMS back-ends to a KMS store");
            m_currentKMSID = Optional.of(id);
        }

        // Converted to proto now, so the store built later holds messages rather than the caller's
        // objects.
        m_infoMap.put(id, Mapper.mapBackendInfo(info));
        return this;
    }

    /**
     * Builds the key management store instance using the proto's built instance.
     *
     * @return A new instance of the key management store
     * @throws IllegalArgumentException if deserialized data could not be initialized into an {@link IKeyManagementStore}
     * @throws IllegalStateException If required parameters are missing or invalid.
     */
    public IKeyManagementStore build()
    {
        // Exactly one R/W backend is required; a builder holding only read-only backends fails
        // with IllegalStateException.
        Preconditions.checkState(m_currentKMSID.isPresent());
        Preconditions.checkState(m_infoMap.size() > 0);
        return KeyManagementStoreWrapper.of(KeyManagementStore.newBuilder()
                .putAllKmsBackends(m_infoMap)
                .setCurrentKmsId(m_currentKMSID.get())
                .build());
    }
}
