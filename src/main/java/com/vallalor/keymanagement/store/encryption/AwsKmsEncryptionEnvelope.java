/*
 * Holds an AWS KMS envelope: a KMS-wrapped root master key, the store encrypted under that key,
 * and the key's UUID, optionally paired with one secondary envelope built the same way for a
 * second CMK. parseFromConfig reads the primary entries and then tries the same entries with a
 * "_bak" suffix. getConfigChanges writes them back under the same names, so the two methods
 * round-trip. The byte arrays are held by reference and never copied, so wipe zeroes the same data
 * that getRawStore and the public fields expose.
 */
package com.vallalor.keymanagement.store.encryption;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.keymanagement.audit.AuditLogger;
import com.vallalor.keymanagement.config.KmsConfig;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * A
 *  {@link IEncryptedKeyManagementStore} implementation that corresponds to {@link AwsKmsEncryptionEnvelopeAccessor}
 *  handle store encryption using a CMK present in AWS KMS.
 *
 * Supports configuration with backup / secondary kms aws configuration.
 */
public class AwsKmsEncryptionEnvelope implements IEncryptedKeyManagementStore {
    private static final AuditLogger LOGGER = new AuditLogger(AwsKmsEncryptionEnvelope.class);
    private static final Base64.Encoder ENCODER = Base64.getEncoder();
    private static final Base64.Decoder DECODER = Base64.getDecoder();

    /**
     * Public and final, but the arrays are shared with callers and with any clone, so their
     * contents can still change, for instance through wipe.
     */
    public final byte[] encryptedRootMasterKey;
    public final byte[] encryptedStore;
    public final UUID rootMasterKeyId;

    @VisibleForTesting
    Optional<AwsKmsEncryptionEnvelope> m_secondaryEnvelope;

    public AwsKmsEncryptionEnvelope(byte[] encryptedRootMasterKey, byte[] encryptedStore, UUID rootMasterKeyId) {
        this.encryptedRootMasterKey = encryptedRootMasterKey;
        this.encryptedStore = encryptedStore;
        this.rootMasterKeyId = rootMasterKeyId;
        m_secondaryEnvelope = Optional.empty();
    }

    /**
     * Add the secondary envelope to a copy of this one in order to support configuration with two CMKs.
     */
    public AwsKmsEncryptionEnvelope cloneAndAddSecondaryData(byte[] encryptedRootMasterKey, byte[] encryptedStore, UUID rmkUuid) {
        // The clone reuses this envelope's arrays rather than copies of them, so wiping the clone
        // also zeroes this envelope's data.
        final AwsKmsEncryptionEnvelope clone = new AwsKmsEncryptionEnvelope(this.encryptedRootMasterKey, this.encryptedStore, this.rootMasterKeyId);
        clone.m_secondaryEnvelope = Optional.of(new AwsKmsEncryptionEnvelope(encryptedRootMasterKey, encryptedStore, rmkUuid));
        return clone;
    }

    @Override
    public void wipe() {
        wipe(encryptedRootMasterKey);
        wipe(encryptedStore);
        // Zeroes the arrays in place, so afterwards getRawStore returns zeros and getConfigChanges
        // encodes zeros.
        m_secondaryEnvelope.ifPresent(AwsKmsEncryptionEnvelope::wipe);
    }

    @Override
    public byte[] getRawStore() {
        return encryptedStore;
    }

    private void wipe(byte[] array) {
        for (int i = 0; i < array.length; ++i) {
            array[i] = 0;
        }
    }

    /**
     * Get a map of the config entries that should be changed.
     */
    @Override
    public Map<String, String> getConfigChanges() {
        HashMap<String, String> result = new HashMap<>();

        // Standard Base64, matching the decoder that createEnvelopeFromConfig uses to read the
        // entries back.
        final String rmkString = ENCODER.encodeToString(encryptedRootMasterKey);
        final String storeString = ENCODER.encodeToString(encryptedStore);

        result.put("kms.aws.root_master_key", rmkString);
        result.put("kms.persistent_store", storeString);
        result.put("kms.aws.root_master_key_id", rootMasterKeyId.toString());
        if (m_secondaryEnvelope.isPresent()) {
            // With a secondary the map holds six entries: the three above plus the same three
            // names ending in "_bak", e.g. "kms.persistent_store_bak".
            result.putAll(markAsSecondaryKmsData(m_secondaryEnvelope.get().getConfigChanges()));
        }

        return result;
    }

    private static Map<String, String> markAsSecondaryKmsData(Map<String, String> kmsData) {
        final Map<String, String> result = new HashMap<>();
        kmsData.forEach((k, v) -> {
            // The input keys are distinct, so no suffixed key overwrites another.
            result.put(k + "_bak", v);
        });
        return result;
    }

    /**
     * Parse an {@link AwsKmsEncryptionEnvelope} from our application config.
     */
    public static AwsKmsEncryptionEnvelope parseFromConfig(KmsConfig configFetcher) {
        AwsKmsEncryptionEnvelope encryptionEnvelope = createEnvelopeFromConfig(configFetcher);

        try {
            // Reads every entry name with "_bak" appended, the same suffix that
            // markAsSecondaryKmsData writes.
            final AwsKmsEncryptionEnvelope secondaryEnvelope = createEnvelopeFromConfig(KmsConfig.fromFunction(k -> configFetcher.get(k + "_bak")));
            encryptionEnvelope = encryptionEnvelope.cloneAndAddSecondaryData(secondaryEnvelope.encryptedRootMasterKey,
                    secondaryEnvelope.encryptedStore, secondaryEnvelope.rootMasterKeyId);
        } catch (Exception e) {
            // Any failure while reading the backup entries, such as a missing value failing
            // checkState or bad Base64 or UUID text, leaves the primary-only envelope in place.
            LOGGER.info("No secondary CMK found in the configuration.");
        }

        return encryptionEnvelope;
    }

    private static AwsKmsEncryptionEnvelope createEnvelopeFromConfig(KmsConfig configFetcher) {
        final String encryptedRmkString = configFetcher.get("kms.aws.root_master_key");
        final String encryptedStoreString = configFetcher.get("kms.persistent_store");
        final String uuid = configFetcher.get("kms.aws.root_master_key_id");

        // All three values must be present and non-empty; otherwise checkState throws
        // IllegalStateException, which parseFromConfig treats as no secondary when reading the
        // "_bak" set.
        Preconditions.checkState(!Strings.isNullOrEmpty(encryptedRmkString), "KMS AWS RMK not set.");
        Preconditions.checkState(!Strings.isNullOrEmpty(encryptedStoreString), "KMS persistent store not present.");
        Preconditions.checkState(!Strings.isNullOrEmpty(uuid), "KMS AWS RMK ID not set.");

        final byte[] encryptedRmk = DECODER.decode(encryptedRmkString);
        final byte[] encryptedStore = DECODER.decode(encryptedStoreString);
        // UUID.fromString throws IllegalArgumentException on malformed text.
        final UUID rmkUuid = UUID.fromString(uuid);
        return new AwsKmsEncryptionEnvelope(encryptedRmk, encryptedStore, rmkUuid);
    }
}
