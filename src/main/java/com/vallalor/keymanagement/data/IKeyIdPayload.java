package com.vallalor.keymanagement.data;

import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.keymanagement.keys.KeyManagementBackend;
import com.vallalor.keymanagement.keys.KeyPurpose;

import java.time.Instant;

/**
 * Provides access to the data that is written (encrypted) within the
 * {@link com.vallalor.keymanagement.data.KeyIdPayloadWrapper}.
 *
 */
public interface IKeyIdPayload
{
    /**
     * Gets the encryption key data used for encrypting a particular value.
     *
     * @return The encryption key data
     */
    byte[] getKey();

    /**
     * Gets the KMS back end that generated the encryption key.
     *
     * @return The key's KMS back end.
     */
    KeyManagementBackend getKMSBackend();

    /**
     * Gets the algorithm that this key is meant to be used with.
     *
     * @return The encryption algorithm
     */
    EncryptionAlgorithm getAlgorithm();

    /**
     * Gets the purpose that this key is meant to be used for.
     *
     * @return The purpose of the encryption key
     */
    KeyPurpose getPurpose();

    /**
     * Gets the time that the encryption key associated with this KeyID was generated
     *
     * @return The generation time
     */
    Instant getGenerationTime();

    /**
     * Gets the time that the encryption key associated with this KeyID expires. This expiration
     * MAY NOT be strictly enforced, but SHOULD still be respected and used for determining rotation
     * of data-at-rest or any other reason.
     *
     * @return The expiration time
     */
    Instant getExpirationTime();

    /**
     * Gets the site ID for the site that this key is meant to be used for.
     *
     * @return The Site ID
     */
    int getSite();

    /**
     * Creates a serialized non-encrypted payload.
     *
     * @return A serialized non-encrypted payload
     */
    byte[] serialize();
}
