/*
 * Builds a master key record from fresh random bytes for the algorithm, mapping the algorithm and
 * purpose to their stored enum forms, then wraps it so the wrapper's checks for an initialized
 * record and a non-empty key run at once.
 */
package com.vallalor.keymanagement.keys.generation;

import com.google.protobuf.ByteString;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.crypto.util.SecretKeyGenerator;
import com.vallalor.keymanagement.data.IMasterKey;
import com.vallalor.keymanagement.data.MasterKeyWrapper;
import com.vallalor.keymanagement.keys.KeyPurpose;
import com.vallalor.keymanagement.proto.KMSBackendInfo;
import com.vallalor.keymanagement.proto.Mapper;

/**
 * Generates fresh random master keys for KMS backends.
 */
public final class MasterKeyGenerator {
    private MasterKeyGenerator() {
    }

    public static IMasterKey generateKey(EncryptionAlgorithm algorithm, KeyPurpose purpose) {
        // ByteString.copyFrom copies the encoded bytes, so the record owns its key.
        return MasterKeyWrapper.of(KMSBackendInfo.MasterKey.newBuilder()
                .setKey(ByteString.copyFrom(SecretKeyGenerator.generateKey(algorithm).getEncoded()))
                .setAlgorithm(Mapper.mapAlgorithm(algorithm))
                .setPurpose(Mapper.mapPurpose(purpose))
                .build());
    }
}
