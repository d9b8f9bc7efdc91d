package com.vallalor.keymanagement;

import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.encryption.EncryptionParameters;
import com.vallalor.keymanagement.exceptions.InvalidRequestException;

/**
 * Generates keys while taking into account authorization and encryption parameters.
 */
public interface IKeyGenerator extends IKeyInfoProvider {
    /**
     * Generates a cryptographic key.
     *
     * @param authorizationContext  The AuthorizationContext used to determine whether
     *                              this request is authorized to execute.
     *
     * @param encryptionParameters  Any user-specified encryption parameters for the
     *                              key being generated.
     *
     * @return                      A {@link KeyGenerationResult} containing the cryptographic key
     *                              and the associated KeyID.
     */
    KeyGenerationResult generateCryptoKey(AuthorizationContext authorizationContext, EncryptionParameters encryptionParameters)
            throws InvalidRequestException;
}
