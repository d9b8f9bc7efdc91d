package com.vallalor.keymanagement.authorization;

import com.google.common.base.Preconditions;

/**
 * AuthorizationToken that determines whether or not the caller is authorized
 * to make use of a key associated with a certain site.
 */
public class SiteAuthorizationToken extends AuthorizationToken<Integer> {

    /**
     * Only null is rejected here. Zero or negative site IDs pass, although KeyInfo rejects zero.
     */
    public SiteAuthorizationToken(Integer siteID) {
        super(Preconditions.checkNotNull(siteID));
    }

    public static SiteAuthorizationToken of(Integer siteID) {
        Preconditions.checkNotNull(siteID);
        return new SiteAuthorizationToken(siteID);
    }
}
