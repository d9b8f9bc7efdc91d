package com.vallalor.keymanagement.data;

import com.vallalor.keymanagement.exceptions.InvalidKMSIDException;

import java.util.Map;
import java.util.UUID;

/**
 * Used for providing access to
 * {@link com.vallalor.keymanagement.keys.KmsPayload#prevKMSStore} and
 * {@link com.vallalor.keymanagement.keys.KmsPayload#currentKMSStore} plus their wrapped protocol
 * buffer object.
 *
 */
public interface IKeyManagementStore
{
    /**
     * Gets the information for the current R/W back-end.
     *
     * @return The current KeyManagementBackendInfo
     */
    IKeyManagementBackendInfo getInfoForCurrentPreferredBackEnd();

    /**
     * Gets the current preferred back-end's ID.
     *
     * @return The current preferred back-end's ID
     */
    UUID getCurrentPreferredKMSBackEndID();

    /**
     * Gets information for a back-end that this store might have listed for deciphering.
     *
     * @param id The ID of the back-end to retrieve information about
     * @return The back-end information
     * @throws InvalidKMSIDException if id doesn't exist
     */
    IKeyManagementBackendInfo getInfoForBackEnd(UUID id)
            throws InvalidKMSIDException;

    /**
     * Gets all of the back-ends, ID to BackEndInfo mapping, that are available to be used or have been
     * used by the system.
     *
     * @return All of the back-ends
     */
    Map<UUID, IKeyManagementBackendInfo> getAllBackEnds();

    /**
     * Creates a new KeyManagementStore from the result of joining the data from this store
     * with the data from another store. In the case of merge conflicts, the result will always be given
     * precedence to being view from this perspective.
     *
     * The "merge perspective", the perspective from which the joined store will be created in the case of
     * conflicts, will be the side with the older current preferred KMS back-end ID. If both back-ends are
     * equivalent, then it will be use this backend for some deterministic result.
     *
     * @param other The store to join this one with.
     * @return The joined store instance.
     */
    IKeyManagementStore joinedWithDataFrom(IKeyManagementStore other);

    /**
     * Serializes the key management store to bytes.
     *
     * @return Bytes representing the store.
     */
    byte[] serialize();
}
