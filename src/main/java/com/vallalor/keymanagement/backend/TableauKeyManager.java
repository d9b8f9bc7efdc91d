/*
 * Implements a key backend that stores nothing. Each generated key, with its algorithm, purpose,
 * site and timestamps, is serialized, encrypted under the configured master key and embedded in
 * the key ID itself. generateKey checks write permission and purpose, makes the key and builds its
 * ID through generateKeyIDForKey. getKey and getKeyInfo both go through getKeyIdPayload, which
 * checks the purpose and the KMS ID in the key ID, then decrypts and checks site and purpose in
 * the payload. Each generation and retrieval is written to the audit log, tagged with this KMS's
 * ID.
 */
package com.vallalor.keymanagement.backend;

import com.google.common.base.Preconditions;
import com.vallalor.crypto.keys.CryptoMetaData;
import com.vallalor.crypto.service.BasicCryptoService;
import com.vallalor.keymanagement.KeyGenerationResult;
import com.vallalor.keymanagement.audit.AuditLogger;
import com.vallalor.keymanagement.audit.AuditMessageFormatter;
import com.vallalor.keymanagement.audit.IAuditLogger;
import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.authorization.AuthorizationContextAccessor;
import com.vallalor.keymanagement.data.IKeyIdPayload;
import com.vallalor.keymanagement.data.IKeyManagementBackendInfo;
import com.vallalor.keymanagement.data.IMasterKey;
import com.vallalor.keymanagement.data.KeyIdPayloadBuilder;
import com.vallalor.keymanagement.encryption.EncryptionParameters;
import com.vallalor.keymanagement.keys.IKey;
import com.vallalor.keymanagement.keys.KeyEncryptionKey;
import com.vallalor.keymanagement.keys.KeyID;
import com.vallalor.keymanagement.keys.KeyIDFormatter;
import com.vallalor.keymanagement.keys.KeyInfo;
import com.vallalor.keymanagement.keys.KeyManagementBackend;
import com.vallalor.keymanagement.keys.KeyPurpose;
import com.vallalor.keymanagement.keys.generation.KeyEncryptionKeyGenerator;

import java.time.Instant;
import java.util.UUID;

public class TableauKeyManager implements IKeyManagementBackend {
    /**
     * For this backend, all keys are encrypted and stored within the key ID.  Information required to retrieve the
     * key is the key ID, encrypted with the Master Key and the purpose of the key to be created or looked up.
     */
    private static final KeyManagementBackend TYPE = KeyManagementBackend.TABLEAU;
    /**
     * Shared by all instances; audit entries are told apart by the KMS ID that m_auditing puts in
     * each message.
     */
    private static final IAuditLogger LOGGER = new AuditLogger(TableauKeyManager.class);

    private final IMasterKey m_masterKey;
    private final UUID m_kmsID;
    private final BasicCryptoService m_cryptoService;

    private final AuditMessageFormatter m_auditing;

    /**
     * Set once from the backend info and only read afterwards.
     */
    private boolean m_isWriteCapable;

    public TableauKeyManager(IKeyManagementBackendInfo info) {
        // Info describing any other backend type is rejected with IllegalArgumentException before
        // any field is set.
        Preconditions.checkArgument(info.getKMSBackEnd() == KeyManagementBackend.TABLEAU);
        m_isWriteCapable = info.isAllowedToWrite();

        m_masterKey = info.getMasterKey();
        m_kmsID = info.getId();

        // All encryption and decryption of key ID payloads in this class goes through this
        // master-key-backed service.
        CryptoMetaData masterKeyMetaData = new CryptoMetaData(m_masterKey.getKey(), m_masterKey.getAlgorithm(), m_kmsID);
        m_cryptoService = new BasicCryptoService(masterKeyMetaData);
        m_auditing = new AuditMessageFormatter(m_kmsID.toString());
    }

    @Override
    public KeyManagementBackend getType() {
        return TYPE;
    }

    @Override
    public boolean isAllowedToWrite() {
        return m_isWriteCapable;
    }

    @Override
    public KeyGenerationResult generateKey(
            AuthorizationContext authorizationContext,
            EncryptionParameters encryptionParameters,
            KeyPurpose purpose
    ) {
        // The message arguments are built before checkState runs, so an audited string is
        // formatted even when the check passes; a failure throws IllegalStateException.
        Preconditions.checkState(
                m_isWriteCapable,
                m_auditing.getAuditedLog(authorizationContext, "Cannot generate a key with a read-only KMS.")
        );
        // A master key serves a single purpose, so only that purpose may be requested here.
        Preconditions.checkState(
                purpose == m_masterKey.getPurpose(),
                m_auditing.getAuditedLog(
                        authorizationContext,
                        purpose + " is not an appropriate purpose for this master key."
                )
        );
        // Only EXTRACT_ENCRYPTION is handled; any other purpose that matches the master key
        // reaches default and throws IllegalArgumentException with no message.
        switch (purpose) {
            case EXTRACT_ENCRYPTION: {
                IKey key = KeyEncryptionKeyGenerator.generateKey(encryptionParameters.getEncryptionAlgorithm());
                // The time is taken after the key exists and is recorded in the payload as its
                // generation time.
                Instant keyGenerationTime = Instant.now();
                KeyID keyID = generateKeyIDForKey(authorizationContext, encryptionParameters, purpose, key, keyGenerationTime);
                // The audit entry is written after the ID is built so that it can name the new key
                // ID.
                LOGGER.audit(m_auditing.getAuditedKeyLog(authorizationContext, keyID, purpose, "Generated new key."));
                return new KeyGenerationResult(key, keyID);
            }
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     *  Constructs a key ID wherein all data about the key is encrypted through the master key and contained with the
     *  key ID.  This is as opposed to just storing the key somewhere and storing a key ID which corresponds to
     *  some location on disk; thus eliminating the need to write keys to be used elsewhere as needed.
     */
    private KeyID generateKeyIDForKey(
            AuthorizationContext authorizationContext,
            EncryptionParameters encryptionParameters,
            KeyPurpose purpose,
            IKey key,
            Instant keyGenerationTime
    ) {
        // The payload holds the raw key bytes, so the key ID carries key material, but only in the
        // form encrypted below.
        IKeyIdPayload payload = KeyIdPayloadBuilder
                .get()
                .withKey(key.getRaw())
                .withBackend(TYPE)
                .withAlgorithm(encryptionParameters.getEncryptionAlgorithm())
                .withPurpose(purpose)
                .withGenerationTime(keyGenerationTime)
                .withExpirationTime(calculateExpirationTime(keyGenerationTime))
                .withSiteId(AuthorizationContextAccessor.getSiteId(authorizationContext))
                .build();
        byte[] encryptedPayload = m_cryptoService.encryptBytesRaw(payload.serialize());
        // The KMS ID is stored beside the encrypted payload so that getKeyIdPayload can reject
        // foreign IDs without trying to decrypt them.
        return KeyIDFormatter.constructKeyID(encryptedPayload, m_kmsID);
    }

    /**
     * Ignores the generation time and always returns Instant.MAX, so generated keys carry no
     * practical expiry.
     */
    private static Instant calculateExpirationTime(Instant generationTime) {
        return Instant.MAX;
    }

    @Override
    public IKey getKey(AuthorizationContext authorizationContext, KeyPurpose keyPurpose, KeyID keyID) {
        IKeyIdPayload payload = getKeyIdPayload(authorizationContext, keyPurpose, keyID);
        LOGGER.audit(m_auditing.getAuditedKeyLog(authorizationContext, keyID, keyPurpose, "Retrieved key."));
        // The key is rebuilt entirely from the decrypted payload; nothing is fetched from storage.
        return new KeyEncryptionKey(payload.getKey(), payload.getAlgorithm());
    }

    @Override
    public KeyInfo getKeyInfo(AuthorizationContext authorizationContext, KeyPurpose keyPurpose, KeyID keyID) {
        IKeyIdPayload payload = getKeyIdPayload(authorizationContext, keyPurpose, keyID);
        LOGGER.audit(
                m_auditing.getAuditedKeyLog(authorizationContext, keyID, keyPurpose, "Retrieved key metadata.")
        );
        // Every field comes from the payload written at generation time, not from the caller's
        // arguments.
        return new KeyInfo.Builder()
                .withPurpose(payload.getPurpose())
                .withSiteID(payload.getSite())
                .withGenerationTime(payload.getGenerationTime())
                .withExpirationTime(payload.getExpirationTime())
                .withEncryptionAlgorithm(payload.getAlgorithm())
                .withKeyManagementBackend(payload.getKMSBackend())
                .build();
    }

    private IKeyIdPayload getKeyIdPayload(
            AuthorizationContext authorizationContext,
            KeyPurpose keyPurpose,
            KeyID keyID
    ) {
        // The cheap checks on the requested purpose and the key's origin run before any
        // decryption.
        Preconditions.checkState(
                keyPurpose == m_masterKey.getPurpose(),
                m_auditing.getAuditedKeyLog(
                        authorizationContext,
                        keyID,
                        keyPurpose,
                        "Unable to access key. " +
                                keyPurpose +
                                " is not an appropriate purpose for Tableau KMS." +
                                m_masterKey.getPurpose()
                )
        );

        // An ID minted by another KMS would be encrypted under a different master key, so it is
        // refused here with an audited reason.
        Preconditions.checkState(
                KeyIDFormatter.getKeyManagementBackend(keyID).equals(m_kmsID),
                m_auditing.getAuditedKeyLog(
                        authorizationContext,
                        keyID,
                        keyPurpose,
                        "Unable to access key. Key was not generated by this Tableau KMS."
                )
        );

        byte[] encryptedPayload = KeyIDFormatter.getPayload(keyID);
        IKeyIdPayload payload = KeyIdPayloadBuilder.parseFrom(m_cryptoService.decryptBytesRaw(encryptedPayload));
        // Binds the key to the site recorded at generation, so a caller from another site cannot
        // use the ID.
        Preconditions.checkState(
                payload.getSite() == AuthorizationContextAccessor.getSiteId(authorizationContext),
                m_auditing.getAuditedKeyLog(
                        authorizationContext,
                        keyID,
                        keyPurpose,
                        "Unable to access key. Invalid authorization context. Key was not generated for this site"
                )
        );
        // The earlier check compares the request with the master key's purpose; this one compares
        // it with the purpose recorded inside the key itself.
        Preconditions.checkState(
                payload.getPurpose() == keyPurpose,
                m_auditing.getAuditedKeyLog(
                        authorizationContext,
                        keyID,
                        keyPurpose,
                        "Unable to access key. Invalid purpose. Key was not generated for the purpose of " + keyPurpose
                )
        );
        return payload;
    }
}
