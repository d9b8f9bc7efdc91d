/*
 * Adapts an SLF4J logger to the IAuditLogger interface: the constructor obtains a logger named for
 * the given class, audit() writes its message at info level, and every other method forwards its
 * arguments unchanged to the same call on that logger. No state is kept besides the wrapped
 * logger, so level checks, formatting and markers all behave as the underlying SLF4J backend
 * decides.
 */
package com.vallalor.keymanagement.audit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/** Wrapper over an SLF4J logger that delegates every call to it; audit messages are logged at info level. */
public class AuditLogger implements IAuditLogger {
  /**
   * Set once in the constructor; every method, audit included, writes through this one logger, so
   * audit lines share its name and its level configuration.
   */
  private final Logger m_logger;

  /**
   * The logger is named after the fully qualified name of clazz, so audit lines from different
   * classes can be filtered separately in the logging configuration.
   */
  public AuditLogger(Class<?> clazz) {
    m_logger = LoggerFactory.getLogger(clazz);
  }

  /**
   * Writes at info level with no marker, so an audit line is dropped whenever info is disabled for
   * this logger and cannot be told apart from a plain info call by level alone.
   */
  @Override
  public void audit(String message) {
    m_logger.info(message);
  }

  /**
   * Returns the wrapped logger's name, which is the class name given to the constructor.
   */
  @Override
  public String getName() {
    return m_logger.getName();
  }

  /**
   * The trace methods below pass their arguments straight through; SLF4J substitutes each {}
   * placeholder in format with the next argument, e.g. trace("key {}", id) with id 7 logs "key 7".
   */
  @Override
  public boolean isTraceEnabled() {
    return m_logger.isTraceEnabled();
  }

  @Override
  public void trace(String msg) {
    m_logger.trace(msg);
  }

  @Override
  public void trace(String format, Object arg) {
    m_logger.trace(format, arg);
  }

  @Override
  public void trace(String format, Object arg1, Object arg2) {
    m_logger.trace(format, arg1, arg2);
  }

  /**
   * Varargs overload; SLF4J treats a Throwable in the last array position as the exception to log
   * rather than as a placeholder value.
   */
  @Override
  public void trace(String format, Object... arguments) {
    m_logger.trace(format, arguments);
  }

  @Override
  public void trace(String msg, Throwable t) {
    m_logger.trace(msg, t);
  }

  /**
   * Marker variants pass the marker along so the backend can filter or route by it; whether it
   * does so depends on the backend's configuration.
   */
  @Override
  public boolean isTraceEnabled(Marker marker) {
    return m_logger.isTraceEnabled(marker);
  }

  @Override
  public void trace(Marker marker, String msg) {
    m_logger.trace(marker, msg);
  }

  @Override
  public void trace(Marker marker, String format, Object arg) {
    m_logger.trace(marker, format, arg);
  }

  @Override
  public void trace(Marker marker, String format, Object arg1, Object arg2) {
    m_logger.trace(marker, format, arg1, arg2);
  }

  @Override
  public void trace(Marker marker, String format, Object... argArray) {
    m_logger.trace(marker, format, argArray);
  }

  @Override
  public void trace(Marker marker, String msg, Throwable t) {
    m_logger.trace(marker, msg, t);
  }

  /**
   * Debug methods mirror the trace group one to one, only at debug level.
   */
  @Override
  public boolean isDebugEnabled() {
    return m_logger.isDebugEnabled();
  }

  @Override
  public void debug(String msg) {
    m_logger.debug(msg);
  }

  @Override
  public void debug(String format, Object arg) {
    m_logger.debug(format, arg);
  }

  @Override
  public void debug(String format, Object arg1, Object arg2) {
    m_logger.debug(format, arg1, arg2);
  }

  @Override
  public void debug(String format, Object... arguments) {
    m_logger.debug(format, arguments);
  }

  @Override
  public void debug(String msg, Throwable t) {
    m_logger.debug(msg, t);
  }

  @Override
  public boolean isDebugEnabled(Marker marker) {
    return m_logger.isDebugEnabled(marker);
  }

  @Override
  public void debug(Marker marker, String msg) {
    m_logger.debug(marker, msg);
  }

  @Override
  public void debug(Marker marker, String format, Object arg) {
    m_logger.debug(marker, format, arg);
  }

  @Override
  public void debug(Marker marker, String format, Object arg1, Object arg2) {
    m_logger.debug(marker, format, arg1, arg2);
  }

  @Override
  public void debug(Marker marker, String format, Object... arguments) {
    m_logger.debug(marker, format, arguments);
  }

  @Override
  public void debug(Marker marker, String msg, Throwable t) {
    m_logger.debug(marker, msg, t);
  }

  /**
   * Info methods mirror the trace group; isInfoEnabled also tells a caller whether audit() output
   * would be written.
   */
  @Override
  public boolean isInfoEnabled() {
    return m_logger.isInfoEnabled();
  }

  @Override
  public void info(String msg) {
    m_logger.info(msg);
  }

  @Override
  public void info(String format, Object arg) {
    m_logger.info(format, arg);
  }

  @Override
  public void info(String format, Object arg1, Object arg2) {
    m_logger.info(format, arg1, arg2);
  }

  @Override
  public void info(String format, Object... arguments) {
    m_logger.info(format, arguments);
  }

  @Override
  public void info(String msg, Throwable t) {
    m_logger.info(msg, t);
  }

  @Override
  public boolean isInfoEnabled(Marker marker) {
    return m_logger.isInfoEnabled(marker);
  }

  @Override
  public void info(Marker marker, String msg) {
    m_logger.info(marker, msg);
  }

  @Override
  public void info(Marker marker, String format, Object arg) {
    m_logger.info(marker, format, arg);
  }

  @Override
  public void info(Marker marker, String format, Object arg1, Object arg2) {
    m_logger.info(marker, format, arg1, arg2);
  }

  @Override
  public void info(Marker marker, String format, Object... arguments) {
    m_logger.info(marker, format, arguments);
  }

  @Override
  public void info(Marker marker, String msg, Throwable t) {
    m_logger.info(marker, msg, t);
  }

  /**
   * Warn methods mirror the trace group; a call with two plain arguments still binds to the
   * two-argument overload, since Java prefers it over varargs.
   */
  @Override
  public boolean isWarnEnabled() {
    return m_logger.isWarnEnabled();
  }

  @Override
  public void warn(String msg) {
    m_logger.warn(msg);
  }

  @Override
  public void warn(String format, Object arg) {
    m_logger.warn(format, arg);
  }

  @Override
  public void warn(String format, Object... arguments) {
    m_logger.warn(format, arguments);
  }

  @Override
  public void warn(String format, Object arg1, Object arg2) {
    m_logger.warn(format, arg1, arg2);
  }

  @Override
  public void warn(String msg, Throwable t) {
    m_logger.warn(msg, t);
  }

  @Override
  public boolean isWarnEnabled(Marker marker) {
    return m_logger.isWarnEnabled(marker);
  }

  @Override
  public void warn(Marker marker, String msg) {
    m_logger.warn(marker, msg);
  }

  @Override
  public void warn(Marker marker, String format, Object arg) {
    m_logger.warn(marker, format, arg);
  }

  @Override
  public void warn(Marker marker, String format, Object arg1, Object arg2) {
    m_logger.warn(marker, format, arg1, arg2);
  }

  @Override
  public void warn(Marker marker, String format, Object... arguments) {
    m_logger.warn(marker, format, arguments);
  }

  @Override
  public void warn(Marker marker, String msg, Throwable t) {
    m_logger.warn(marker, msg, t);
  }

  /**
   * Error methods mirror the trace group at error level, the highest SLF4J level.
   */
  @Override
  public boolean isErrorEnabled() {
    return m_logger.isErrorEnabled();
  }

  @Override
  public void error(String msg) {
    m_logger.error(msg);
  }

  @Override
  public void error(String format, Object arg) {
    m_logger.error(format, arg);
  }

  @Override
  public void error(String format, Object arg1, Object arg2) {
    m_logger.error(format, arg1, arg2);
  }

  @Override
  public void error(String format, Object... arguments) {
    m_logger.error(format, arguments);
  }

  /**
   * Passing the Throwable as a separate argument makes the backend log its stack trace along with
   * msg.
   */
  @Override
  public void error(String msg, Throwable t) {
    m_logger.error(msg, t);
  }

  @Override
  public boolean isErrorEnabled(Marker marker) {
    return m_logger.isErrorEnabled(marker);
  }

  @Override
  public void error(Marker marker, String msg) {
    m_logger.error(marker, msg);
  }

  @Override
  public void error(Marker marker, String format, Object arg) {
    m_logger.error(marker, format, arg);
  }

  @Override
  public void error(Marker marker, String format, Object arg1, Object arg2) {
    m_logger.error(marker, format, arg1, arg2);
  }

  @Override
  public void error(Marker marker, String format, Object... arguments) {
    m_logger.error(marker, format, arguments);
  }

  @Override
  public void error(Marker marker, String msg, Throwable t) {
    m_logger.error(marker, msg, t);
  }
}
