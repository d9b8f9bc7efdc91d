package com.vallalor.keymanagement;

import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.exceptions.InvalidRequestException;
import com.vallalor.keymanagement.keys.KeyID;
import com.vallalor.keymanagement.keys.KeyInfo;

/**
 * Read-only lookup inherited by IKeyGenerator, IKeyRetriever and IKeyManager, so every
 * implementation of those must also answer getKeyInfo for a KeyID.
 */
public interface IKeyInfoProvider {
    /**
     * Gets a partial view of information associated with a {@link KeyID}.
     *
     * @param authorizationContext  The AuthorizationContext used to determine whether
     *                              this request is authorized to execute.
     *
     * @param keyID                 The {@link KeyID} used to identify the key.
     *
     * @return                      The associated {@link KeyInfo}.
     */
    KeyInfo getKeyInfo(AuthorizationContext authorizationContext, KeyID keyID) throws InvalidRequestException;
}
