/*
 * Converts between the protobuf enums and messages of this package and the domain types for
 * backends, algorithms, purposes and master keys. Each enum has a pair of one-case switches, one
 * per direction, and any other constant throws IllegalArgumentException. A null enum throws
 * NullPointerException, since Java cannot switch on null. mapBackendInfo builds a full
 * KMSBackendInfo message by combining these maps with mapMasterKey.
 */
package com.vallalor.keymanagement.proto;

import com.google.common.base.Preconditions;
import com.google.protobuf.ByteString;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.keymanagement.data.IKeyManagementBackendInfo;
import com.vallalor.keymanagement.data.IMasterKey;
import com.vallalor.keymanagement.keys.KeyManagementBackend;
import com.vallalor.keymanagement.keys.KeyPurpose;

public final class Mapper {
    private Mapper() {
    }

    /**
     * Only TABLEAU is supported; any other constant added to the proto enum throws here until a
     * case is added.
     */
    public static KeyManagementBackend mapBackend(KMSBackend backend) {
        switch (backend) {
            case TABLEAU:
                return KeyManagementBackend.TABLEAU;
            default:
                throw new IllegalArgumentException();
        }
    }

    public static KMSBackend mapBackend(KeyManagementBackend backend) {
        switch (backend) {
            case TABLEAU:
                return KMSBackend.TABLEAU;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Same one-case pattern: only AES_GCM_256 maps, and anything else throws.
     */
    public static EncryptionAlgorithm mapAlgorithm(Algorithm algorithm) {
        switch (algorithm) {
            case AES_GCM_256:
                return EncryptionAlgorithm.AES_GCM_256;
            default:
                throw new IllegalArgumentException();
        }
    }

    public static Algorithm mapAlgorithm(EncryptionAlgorithm algorithm) {
        switch (algorithm) {
            case AES_GCM_256:
                return Algorithm.AES_GCM_256;
            default:
                throw new IllegalArgumentException();
        }
    }

    public static KeyPurpose mapPurpose(Purpose purpose) {
        switch (purpose) {
            case EXTRACT_ENCRYPTION:
                return KeyPurpose.EXTRACT_ENCRYPTION;
            default:
                throw new IllegalArgumentException();
        }
    }

    public static Purpose mapPurpose(KeyPurpose purpose) {
        switch (purpose) {
            case EXTRACT_ENCRYPTION:
                return Purpose.EXTRACT_ENCRYPTION;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Builds the message field by field. The read/write state comes from isAllowedToWrite. The
     * backend goes through mapBackend first, so an unsupported backend throws before any key is
     * copied. Instants are stored as epoch seconds, which drops any fraction: an instant 1.9 s
     * after the epoch is stored as 1.
     */
    public static KMSBackendInfo mapBackendInfo(IKeyManagementBackendInfo info) {
        KMSBackendInfo.Builder result = KMSBackendInfo.newBuilder();

        if (info.isAllowedToWrite()) {
            result.setReadWriteState(KMSBackendInfo.ReadWriteState.READ_WRITE);
        } else {
            result.setReadWriteState(KMSBackendInfo.ReadWriteState.READ_ONLY);
        }

        // Only the TABLEAU case sets both the backend and the master key. Any other backend that
        // got through the mapping would set neither and would then fail the check below.
        switch (mapBackend(info.getKMSBackEnd())) {
            case TABLEAU:
                result.setBackend(KMSBackend.TABLEAU)
                    .setMasterKey(mapMasterKey(info.getMasterKey()));
        }

        result.setId(info.getId().toString())
            .setInitializationTime(info.getInitializationTime().getEpochSecond())
            .setExpirationTime(info.getExpirationTime().getEpochSecond())
            .setTransitionToWrite(info.getFirstTransitionToWrite().getEpochSecond())
            .setTransitionToReadOnly(info.getTransitionToReadOnly().getEpochSecond());

        // Guards against a result with no master key, throwing IllegalStateException instead of
        // returning an incomplete message.
        Preconditions.checkState(result.hasMasterKey());
        return result.build();
    }

    /**
     * Maps the algorithm and purpose, and copies the key bytes into a ByteString so later changes
     * to the source array do not reach the message.
     */
    public static KMSBackendInfo.MasterKey mapMasterKey(IMasterKey masterKey) {
        KMSBackendInfo.MasterKey.Builder result = KMSBackendInfo.MasterKey.newBuilder();
        result.setAlgorithm(mapAlgorithm(masterKey.getAlgorithm()))
            .setPurpose(mapPurpose(masterKey.getPurpose()))
            .setKey(ByteString.copyFrom(masterKey.getKey()));
        return result.build();
    }
}
