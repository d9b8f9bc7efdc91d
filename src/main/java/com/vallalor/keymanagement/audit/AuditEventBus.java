package com.vallalor.keymanagement.audit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic event bus to support logging audit-related events.
 */
public class AuditEventBus {
  private static final Logger LOGGER = LoggerFactory.getLogger(AuditEventBus.class);

  /**
   * Each event is written once at info level using its toString form.
   */
  public void record(AuditableEvent auditableEvent) {
    LOGGER.info(auditableEvent.toString());
  }
}
