package de.zalrarix.core.logging

/**
 * Ordered from the most to the least verbose: loggers compare levels by ordinal.
 */
public enum class LogLevel {
  Verbose,
  Debug,
  Info,
  Warn,
  Error,
}
