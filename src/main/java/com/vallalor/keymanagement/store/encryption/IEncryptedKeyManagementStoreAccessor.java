/*
 * Reads a serialized key management store from config, and encrypts one into a persistable store.
 */
package com.vallalor.keymanagement.store.encryption;

import com.vallalor.keymanagement.config.KmsConfig;

public interface IEncryptedKeyManagementStoreAccessor
{
    byte[] fetchSerializedStoreFromConfig(final KmsConfig configFetcher);

    IEncryptedKeyManagementStore encryptStore(final KmsConfig configFetcher, final byte[] serializedStore);
}
