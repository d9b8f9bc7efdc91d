package com.vallalor.keymanagement.data;

import com.vallalor.keymanagement.keys.KeyManagementBackend;

import java.time.Instant;
import java.util.UUID;

/**
 * Provides a common interface for accessing KeyManagementBackendInfo as well as its wrapped
 * protocol buffer object which may not be fully constructed.
 */
public interface IKeyManagementBackendInfo
{
    /**
     * Gets the ID for this KMS configuration. This should uniquely identify this backend.
     *
     * @return The id for the KMS backend info
     */
    UUID getId();

    /**
     * Gets the type of KMS back-end that this info represents.
     *
     * @return The type of KMS back-end that this info represents.
     */
    KeyManagementBackend getKMSBackEnd();

    /**
     * Gets generic data for the KMS configuration.
     *
     * @return Any For any KMS data
     */
    IKMSData getData();

    /**
     * Gets data for the first master key of this backend.
     *
     * @return The master key
     * @throws UnsupportedOperationException if the backend does not support a master key (such as AWS)
     */
    IMasterKey getMasterKey() throws UnsupportedOperationException;

    /**
     * Gets if the KMS backend info represents a read/write backend. If this doesn't represent one,
     * then it also represents that the KMS may only be used for reading/deciphering.
     *
     * @return Whether or not the client should be allowed to write new data using this backend.
     */
    boolean isAllowedToWrite();

    /**
     * Gets the timestamp in which the KMS was initialized.
     *
     * @return When initialized.
     */
    Instant getInitializationTime();

    /**
     * Gets the time that will cause this back-end to no longer function. This will only
     * truly expire the first key in the store.
     *
     * @return The expiration time
     */
    Instant getExpirationTime();

    /**
     * Gets the first time that this configuration is allowed to be used for writing. All keys generated
     * using this backend should have this time (or later) for their generation time.
     *
     * @return The first time to transition to use for writing
     */
    Instant getFirstTransitionToWrite();

    /**
     * Gets the time that the configuration should transition away from being a read/write backend. Transitioning
     * to a read-only state will cause any received writes using this backend to cause their incoming request to
     * fail.
     *
     * @return The time to transition from read/write to read-only
     */
    Instant getTransitionToReadOnly();
}
