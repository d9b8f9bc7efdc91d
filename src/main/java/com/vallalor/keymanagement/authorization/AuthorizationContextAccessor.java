/*
 * Reads site ids from an authorization context by keeping only its site tokens and taking each
 * token's data.
 */
package com.vallalor.keymanagement.authorization;

import java.util.List;
import java.util.stream.Collectors;

public final class AuthorizationContextAccessor {
  public static int getSiteId(AuthorizationContext authorizationContext) {
    List<Integer> siteIds = getSiteIds(authorizationContext);
    // Zero or several site ids both throw, e.g. tokens for sites 3 and 5 give "has 2 site IDs
    // defined".
    if (siteIds.size() != 1)
      throw new IllegalArgumentException("This authorization context has " + siteIds.size() + " site IDs defined");
    return siteIds.get(0);
  }

  /** Returns list of all site IDs that this authorization context is valid for. */
  public static List<Integer> getSiteIds(AuthorizationContext authorizationContext) {
    return authorizationContext.getTokens().stream()
        .filter(tok -> tok instanceof SiteAuthorizationToken)
        .map(tok -> (SiteAuthorizationToken)tok)
        .map(AuthorizationToken::getData)
        .collect(Collectors.toList());
  }
}
