package com.vallalor.keymanagement.store.encryption;

import java.util.Map;

/**
 * Result of encrypting a store. Persist its config changes, then wipe it.
 */
public interface IEncryptedKeyManagementStore
{
    /**
     * Config changes that need to be persisted...
     */
    Map<String, String> getConfigChanges();

    /**
     * Wipes secrets out of memory...
     */
    void wipe();

    /**
     * Raw key management store.
     *
     * @return raw key management store
     */
    byte[] getRawStore();
}
