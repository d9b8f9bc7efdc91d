package com.vallalor.keymanagement.data;

import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.keymanagement.keys.KeyPurpose;

/**
 * An interface for the MasterKey which is KMS data used by a MasterKEKBackend to encrypt payloads of
 * keys.
 *
 */
public interface IMasterKey extends IKMSData
{
    /**
     * Gets the encryption key data
     *
     * @return The encryption key data
     */
    byte[] getKey();

    /**
     * Gets the encryption algorithm that this key data is expected to be used with
     *
     * @return The encryption algorithm that this key data is expected to be used with
     */
    EncryptionAlgorithm getAlgorithm();

    /**
     * Gets the purpose that this key is meant to be used for.
     *
     * @return The purpose of the encryption key
     */
    KeyPurpose getPurpose();
}
