/*
 * Pairs the encrypted store produced by adding a read-only master key with the id of that newly
 * added key.
 */
package com.vallalor.keymanagement.service.manager;

import com.vallalor.keymanagement.store.encryption.IEncryptedKeyManagementStore;

import java.util.UUID;

public class NewMkAdditionResult {

    private final IEncryptedKeyManagementStore m_kmsStore;

    /**
     * Id of the new read-only key, not of the store.
     */
    private final UUID m_idOfReadonlyStore;

    public NewMkAdditionResult(IEncryptedKeyManagementStore kmsStore, UUID idOfReadonlyStore) {
        this.m_kmsStore = kmsStore;
        this.m_idOfReadonlyStore = idOfReadonlyStore;
    }

    public IEncryptedKeyManagementStore getKmsStore() {
        return m_kmsStore;
    }

    public UUID getIdOfReadonlyStore() {
        return m_idOfReadonlyStore;
    }
}
