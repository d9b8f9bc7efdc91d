/*
 * Holds an event type plus a mutable map of named context values, built fluently with withContext
 * and rendered by toString as "TYPE: {key=value, ...}"; getContext hands out an immutable copy.
 */
package com.vallalor.keymanagement.audit;

import com.google.common.collect.ImmutableMap;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class AuditableEvent {
  private AuditableEventType m_eventType;
  private Map<String, Object> m_context;

  public AuditableEvent(AuditableEventType eventType) {
    m_eventType = eventType;
    m_context = new HashMap<>();
  }

  public String toString() {
    return MessageFormat.format("{0}: {1}", m_eventType.name(), m_context.toString());
  }

  /**
   * A repeated key replaces the earlier value.
   */
  public AuditableEvent withContext(String key, Object value) {
    m_context.put(key, value);
    return this;
  }

  public AuditableEventType getEventType() {
    return m_eventType;
  }

  public Map<String, Object> getContext() {
    return ImmutableMap.copyOf(m_context);
  }
}
