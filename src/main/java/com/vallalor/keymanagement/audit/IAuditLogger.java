package com.vallalor.keymanagement.audit;

import org.slf4j.Logger;

/** SLF4J logger with an additional method for audit messages. */
public interface IAuditLogger extends Logger {
  /**
   * Audit-specific logging line.
   *
   * @param message the message that is used for auditing purposes.
   */
  public void audit(String message);
}
