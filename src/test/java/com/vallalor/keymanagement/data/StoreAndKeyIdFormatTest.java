/*
 * Checks three things: a key management store survives a serialize and parse round trip, a KeyID
 * carries both a backend UUID and a byte payload that can be read back, and a TableauKeyManager
 * gives back a generated key only for the exact payload it issued. Each store comes from newStore,
 * which parses the value that KMS initialization writes under kms.persistent_store. The last test
 * builds two such stores, and its expected refusal of the foreign payload relies on their backends
 * being unable to read each other's payloads.
 */
package com.vallalor.keymanagement.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.keymanagement.KeyGenerationResult;
import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.backend.TableauKeyManager;
import com.vallalor.keymanagement.encryption.EncryptionParameters;
import com.vallalor.keymanagement.keys.KeyID;
import com.vallalor.keymanagement.keys.KeyIDFormatter;
import com.vallalor.keymanagement.keys.KeyPurpose;
import com.vallalor.keymanagement.service.manager.KeyManagementStoreManager;

import java.util.Base64;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class StoreAndKeyIdFormatTest {
    /**
     * The generate and get calls of the last test use this site context and these AES-GCM-256
     * parameters, so a refusal there cannot come from a mismatched site.
     */
    private static final AuthorizationContext SITE = new AuthorizationContext.Builder().withSiteID(5).build();
    private static final EncryptionParameters AES = new EncryptionParameters.Builder()
            .withEncryptionAlgorithm(EncryptionAlgorithm.AES_GCM_256).build();

    /**
     * The lookup returns null for every key, as if the config were empty. The Base64 value is
     * decoded and parsed, so each call yields a new, separately initialized store.
     */
    private static IKeyManagementStore newStore() {
        String stored = KeyManagementStoreManager.generateConfigChangesToInitializeKms(key -> null).get("kms.persistent_store");
        return KeyManagementStoreBuilder.parseFrom(Base64.getDecoder().decode(stored));
    }

    @Test
    void storeSerializesAndParsesBack() {
        IKeyManagementStore store = newStore();

        IKeyManagementStore parsed = KeyManagementStoreBuilder.parseFrom(store.serialize());

        assertEquals(store.getCurrentPreferredKMSBackEndID(), parsed.getCurrentPreferredKMSBackEndID());
        assertEquals(store.getInfoForCurrentPreferredBackEnd(), parsed.getInfoForCurrentPreferredBackEnd());
        // The master key bytes are compared by content, because assertEquals on two byte arrays
        // would only compare references.
        assertArrayEquals(store.getInfoForCurrentPreferredBackEnd().getMasterKey().getKey(),
                parsed.getInfoForCurrentPreferredBackEnd().getMasterKey().getKey());
        // Three arbitrary bytes are not a serialized store, and the test expects parseFrom to
        // reject them with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> KeyManagementStoreBuilder.parseFrom(new byte[] {1, 2, 3}));
    }

    @Test
    void keyIdNamesItsBackendAndPayload() {
        UUID backend = UUID.randomUUID();
        byte[] payload = {9, 8, 7};

        KeyID keyID = KeyIDFormatter.constructKeyID(payload, backend);

        assertEquals(backend, KeyIDFormatter.getKeyManagementBackend(keyID));
        assertArrayEquals(payload, KeyIDFormatter.getPayload(keyID));
        // This is a hand-written ID that does not have the form constructKeyID produces, and
        // getPayload is expected to refuse it.
        assertThrows(IllegalArgumentException.class, () -> KeyIDFormatter.getPayload(new KeyID("MOCK-1:2:AAAA")));
    }

    @Test
    void tamperedOrForeignPayloadIsRefused() {
        IKeyManagementBackendInfo info = newStore().getInfoForCurrentPreferredBackEnd();
        TableauKeyManager manager = new TableauKeyManager(info);
        KeyGenerationResult result = manager.generateKey(SITE, AES, KeyPurpose.EXTRACT_ENCRYPTION);
        byte[] tampered = KeyIDFormatter.getPayload(result.getKeyID());
        // Flips the lowest bit of the last payload byte, so 0x2A becomes 0x2B. The altered payload
        // is then rewrapped under the real backend ID below, so only the payload differs.
        tampered[tampered.length - 1] ^= 1;
        KeyGenerationResult foreign = new TableauKeyManager(newStore().getInfoForCurrentPreferredBackEnd())
                .generateKey(SITE, AES, KeyPurpose.EXTRACT_ENCRYPTION);

        // The untampered ID must return the same raw key first. This way the two refusals below
        // can only come from the payload.
        assertArrayEquals(result.getKey().getRaw(), manager.getKey(SITE, KeyPurpose.EXTRACT_ENCRYPTION, result.getKeyID()).getRaw());
        assertThrows(IllegalArgumentException.class, () -> manager.getKey(SITE, KeyPurpose.EXTRACT_ENCRYPTION,
                KeyIDFormatter.constructKeyID(tampered, info.getId())));
        // The other store's payload is placed under this backend's ID. The test expects refusal,
        // so a matching ID prefix alone does not make another store's payload readable.
        assertThrows(IllegalArgumentException.class, () -> manager.getKey(SITE, KeyPurpose.EXTRACT_ENCRYPTION,
                KeyIDFormatter.constructKeyID(KeyIDFormatter.getPayload(foreign.getKeyID()), info.getId())));
    }
}
