/*
 * Holds a store's bytes for LOCAL mode and converts them to the kms.persistent_store config entry
 * as Base64, or back from it.
 */
package com.vallalor.keymanagement.store.encryption;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.Base64;
import java.util.Map;
import java.util.function.Function;

public class LocalStoreEnvelope implements IEncryptedKeyManagementStore
{
    private static final Base64.Encoder ENCODER = Base64.getEncoder();
    private static final Base64.Decoder DECODER = Base64.getDecoder();

    /**
     * Holds the caller's array itself, so wipe zeroes the same array that getRawStore returns, and
     * later config changes encode zeros.
     */
    public final byte[] m_localStore;

    public LocalStoreEnvelope(final byte[] localStore)
    {
        m_localStore = localStore;
    }

    @Override
    public void wipe()
    {
        wipe(m_localStore);
    }

    @Override
    public byte[] getRawStore()
    {
        return m_localStore;
    }


    private void wipe(final byte[] array)
    {
        for (int i = 0; i < array.length; i++)
        {
            array[i] = 0;
        }
    }

    @Override
    public Map<String, String> getConfigChanges()
    {
        // For example, bytes 1, 2, 3 encode to "AQID".
        final String storeString = ENCODER.encodeToString(m_localStore);

        return ImmutableMap.of("kms.persistent_store", storeString);
    }

    public static LocalStoreEnvelope parseFromConfig(final Function<String, String> configFetcher)
    {
        final String localStoreString = configFetcher.apply("kms.persistent_store");
        // A missing or empty entry throws IllegalStateException instead of producing an empty
        // store.
        Preconditions.checkState(!Strings.isNullOrEmpty(localStoreString),
                "KMS persistent store not present.");
        final byte[] localStore = DECODER.decode(localStoreString);
        return new LocalStoreEnvelope(localStore);
    }

}
