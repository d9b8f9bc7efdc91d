/*
 * Builds audit log lines prefixed with the backend id given at construction and the caller's site
 * id, plus, for key operations, the key's audit id and purpose.
 */
package com.vallalor.keymanagement.audit;

import com.google.common.base.Joiner;
import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.authorization.AuthorizationContextAccessor;
import com.vallalor.keymanagement.keys.KeyID;
import com.vallalor.keymanagement.keys.KeyPurpose;

public class AuditMessageFormatter {
  private final String m_backendId;

  public AuditMessageFormatter(String backendId) {
    m_backendId = backendId;
  }

  public String getAuditedLog(AuthorizationContext authorizationContext, String logLine) {
    return String.format("(KMS Backend Id: %s, SiteId: %s) - %s", m_backendId, getSiteId(authorizationContext), logLine);
  }

  public String getAuditedKeyLog(AuthorizationContext authorizationContext, KeyID keyID, KeyPurpose purpose, String logLine) {
    return String.format("(KMS Backend Id: %s, SiteId: %s, Key Audit ID: %s, Purpose: %s) - %s", m_backendId, getSiteId(authorizationContext), keyID.getAuditID(), purpose, logLine);
  }

  /**
   * Gives the single site id as a number, e.g. "42"; when the context has zero or several site
   * tokens getSiteId throws, and the ids are listed instead, e.g. "(3,5)" or "()".
   */
  private static String getSiteId(AuthorizationContext authorizationContext) {
    try {
      return Integer.toString(AuthorizationContextAccessor.getSiteId(authorizationContext));
    } catch (IllegalArgumentException e) {
      // The context does not hold exactly one site ID, so list all of them
      return "(" + Joiner.on(',').join(AuthorizationContextAccessor.getSiteIds(authorizationContext)) + ")";
    }
  }
}
