package com.vallalor.keymanagement.authorization;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Wrapper for AuthorizationTokens used to determine if this call is authorized.
 */
public class AuthorizationContext {
    /**
     * Tokens do not override equals, so only re-adding the same instance is collapsed as a
     * duplicate.
     */
    private final Set<AuthorizationToken<?>> m_authorizationTokens = new HashSet<>();

    /**
     * Adds a token to the authorization context.
     *
     * @param token The specified token.
     */
    public void addToken(AuthorizationToken<?> token)
    {
        Preconditions.checkNotNull(token);
        m_authorizationTokens.add(token);
    }

    /**
     * @return The authorization tokens associated with this request.
     */
    public Set<AuthorizationToken<?>> getTokens() {
        // This is a read-only view of the live set, so later addToken calls show through it.
        return Collections.unmodifiableSet(m_authorizationTokens);
    }

    public static class Builder {
        private AuthorizationContext m_result = new AuthorizationContext();

        public Builder withSiteID(int siteID) {
            m_result.addToken(SiteAuthorizationToken.of(siteID));
            return this;
        }

        /**
         * Returns the same instance every time, so withSiteID after build() changes contexts
         * already handed out.
         */
        public AuthorizationContext build() {
            return m_result;
        }
    }
}
