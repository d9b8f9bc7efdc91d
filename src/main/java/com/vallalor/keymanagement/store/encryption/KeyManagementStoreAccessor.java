/*
 * Routes each store operation to the accessor for the KMS mode named by kms.mode, defaulting to
 * LOCAL when that entry is absent. The three accessors are created once, statically, and shared by
 * all calls.
 */
package com.vallalor.keymanagement.store.encryption;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.vallalor.keymanagement.config.KmsConfig;
import com.vallalor.keymanagement.constants.KmsMode;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyManagementStoreAccessor implements IEncryptedKeyManagementStoreAccessor
{
    private static final Logger LOGGER = LoggerFactory.getLogger(KeyManagementStoreAccessor.class);

    /**
     * Only these three modes are accepted; getKmsMode rejects any other.
     */
    private static final Map<KmsMode, IEncryptedKeyManagementStoreAccessor> ACCESSOR_MAP = ImmutableMap.of(
            KmsMode.LOCAL, new LocalKeyManagementStoreAccessor(),
            KmsMode.AWS, new AwsKmsEncryptionEnvelopeAccessor(),
            KmsMode.AZURE, new AzureKeyVaultEnvelopeAccessor());

    @Override
    public byte[] fetchSerializedStoreFromConfig(final KmsConfig configFetcher)
    {
        // A null config fails here with NullPointerException before any mode lookup.
        Preconditions.checkNotNull(configFetcher);

        return ACCESSOR_MAP.get(getKmsMode(configFetcher)).fetchSerializedStoreFromConfig(configFetcher);
    }

    @Override
    public IEncryptedKeyManagementStore encryptStore(final KmsConfig configFetcher, final byte[] serializedStore)
    {
        Preconditions.checkNotNull(configFetcher);

        return ACCESSOR_MAP.get(getKmsMode(configFetcher)).encryptStore(configFetcher, serializedStore);
    }

    public static KmsMode getKmsMode(final KmsConfig configFetcher)
    {
        // With no kms.mode entry this is LOCAL's string form, so an unset mode uses
        // LocalKeyManagementStoreAccessor.
        final String kmsModeString = configFetcher.getOrElse("kms.mode", KmsMode.LOCAL.toString());
        final KmsMode kmsMode = KmsMode.getMode(kmsModeString);
        if (!ACCESSOR_MAP.containsKey(kmsMode))
        {
            // Thrown for any mode without an accessor, so both store operations fail before doing
            // any work.
            throw new RuntimeException("Kms Mode: " + kmsModeString + " not supported.");
        }

        return kmsMode;
    }
}
