package com.vallalor.keymanagement.salesforce.api;

import java.util.List;

/**
 * The calls that the KMS makes to Salesforce's KMS service.
 */
public interface ISalesforceKms {
    /** Finds the tenant keys whose tenant attributes match the request. */
    List<Key> findKeys(FindKeysRequest request);

    /** Generates a content key wrapped with a tenant key version. */
    ContentEncryptionKey generateContentKey(GenerateContentKeyRequest request);

    /** @return the plaintext of a ciphertext made by {@link #encrypt}. */
    String decrypt(DecryptRequest request);

    /** @return the ciphertext of the plaintext under a tenant key version. */
    String encrypt(EncryptRequest request);

    /** @return length random bytes. */
    byte[] generateRandomData(int length);
}
