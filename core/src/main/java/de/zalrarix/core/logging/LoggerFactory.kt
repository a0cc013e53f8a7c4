/*
 * Supplies loggers, with an optional tag that defaults to null.
 */
package de.zalrarix.core.logging

public interface LoggerFactory {
  public fun createLogger(tag: String? = null): Logger
}
