package de.zalrarix.core.logging

/**
 * The factory that [logging] takes its loggers from: the fallback one until another is registered.
 */
public var registeredLoggerFactory: LoggerFactory = FallbackLoggerFactory()
  private set

public fun registerLoggerFactory(loggerFactory: LoggerFactory) {
  registeredLoggerFactory = loggerFactory
}

public fun logging(tag: String? = null): Logger = registeredLoggerFactory.createLogger(tag)
