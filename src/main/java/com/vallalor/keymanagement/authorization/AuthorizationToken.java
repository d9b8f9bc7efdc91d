package com.vallalor.keymanagement.authorization;

import com.google.common.base.Preconditions;

/**
 * Authorization tokens intended to be subclassed for
 * different types of authorizations associated with a request.
 */
class AuthorizationToken<T> {

    private final T m_data;

    /**
     * Package-private, so only this package can create tokens, and data is never null.
     */
    AuthorizationToken(T data) {
        Preconditions.checkNotNull(data);
        m_data = data;
    }

    public T getData() {
        return m_data;
    }
}
