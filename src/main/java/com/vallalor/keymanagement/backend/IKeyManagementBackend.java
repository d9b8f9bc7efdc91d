package com.vallalor.keymanagement.backend;

import com.vallalor.keymanagement.KeyGenerationResult;
import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.encryption.EncryptionParameters;
import com.vallalor.keymanagement.keys.IKey;
import com.vallalor.keymanagement.keys.KeyID;
import com.vallalor.keymanagement.keys.KeyInfo;
import com.vallalor.keymanagement.keys.KeyManagementBackend;
import com.vallalor.keymanagement.keys.KeyPurpose;

/**
 * Interface for interacting with KMS backends. Provides operations for key generation and key retrieval.
 */

public interface IKeyManagementBackend {

    /**
     * The backend kind served by this implementation. TableauKeyManager reports TABLEAU, the same
     * kind its constructor requires from the backend info it is given.
     */
    KeyManagementBackend getType();

    /**
     * A read-only backend still serves getKey and getKeyInfo for existing key IDs, but generateKey
     * on it is expected to fail. TableauKeyManager throws IllegalStateException in that case
     * before any key is created.
     */
    boolean isAllowedToWrite();

    /**
     * Generates a key for encryption extract.
     * This generated key should be in active storage or ready to be actively retrieved.
     *
     * @param context authorization for key generation and storage.
     * @param parameters encryption parameters for the key to be generated.
     * @param purpose purpose of the key to be generated.
     * @throws IllegalArgumentException if unable to generate the key, usually due to incorrect parameters.
     *
     * @return the encryption key and key ID of the key wrapped in a KeyGenerationResult.
     */

    public KeyGenerationResult generateKey(
            AuthorizationContext context,
            EncryptionParameters parameters,
            KeyPurpose purpose
    );

    /**
     * Accesses the key material for the specified key.
     *
     * @param context authorization for key access.
     * @param purpose purpose of the key to be accessed.
     * @param keyID unique identifier of the key to be accessed.
     *
     * @return the encryption key and all associated backend specific information.
     */

    IKey getKey(AuthorizationContext context, KeyPurpose purpose, KeyID keyID);

    /**
     * Returns all the information and metadata about the key except the actual key material.
     *
     * @param context authorization to fetch the key info.
     * @param purpose purpose of the key to be accessed.
     * @param keyID unique identifier of the metadata to be obtained about a key.
     *
     * @return the metadata about the key.
     */

    KeyInfo getKeyInfo(AuthorizationContext context, KeyPurpose purpose, KeyID keyID);
}
