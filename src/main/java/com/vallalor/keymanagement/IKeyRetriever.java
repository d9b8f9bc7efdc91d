package com.vallalor.keymanagement;

import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.exceptions.InvalidRequestException;
import com.vallalor.keymanagement.keys.IKey;
import com.vallalor.keymanagement.keys.KeyID;

/**
 * Retrieves keys while taking into account authorization.
 */
public interface IKeyRetriever extends IKeyInfoProvider {
    /**
     * Retrieve a cryptographic key identified by the given KeyID.
     *
     * @param authorizationContext  The AuthorizationContext used to determine whether
     *                              this request is authorized to execute.
     *
     * @param keyID                 The {@link KeyID} associated with the desired key.
     *
     * @return                      The desired cryptographic key.
     */
    IKey getCryptoKey(AuthorizationContext authorizationContext, KeyID keyID) throws InvalidRequestException;
}
