/*
 * Handles LOCAL mode, where the store is kept as Base64 text under kms.persistent_store.
 */
package com.vallalor.keymanagement.store.encryption;

import com.vallalor.keymanagement.config.KmsConfig;

import java.util.Base64;

public class LocalKeyManagementStoreAccessor implements IEncryptedKeyManagementStoreAccessor
{

    @Override
    public byte[] fetchSerializedStoreFromConfig(final KmsConfig configFetcher)
    {
        final String encryptedStore = configFetcher.get("kms.persistent_store");
        // Invalid Base64 makes decode throw IllegalArgumentException.
        return Base64.getDecoder().decode(encryptedStore);
    }

    @Override
    public IEncryptedKeyManagementStore encryptStore(final KmsConfig configFetcher, final byte[] serializedStore)
    {
        // The bytes are kept as given; LocalStoreEnvelope Base64-encodes them when config changes
        // are requested.
        return new LocalStoreEnvelope(serializedStore);
    }

}
