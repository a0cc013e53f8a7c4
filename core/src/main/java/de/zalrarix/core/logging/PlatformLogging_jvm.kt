/*
 * Sets system properties for the SLF4J simple logger and registers a KotlinLoggerFactory if none
 * of that class is registered.
 */
package de.zalrarix.core.logging

public fun configureDefaultLogging(logLevel: LogLevel = LogLevel.Warn) {
  // Verbose maps to trace; other levels use their lowercased names, so Warn becomes warn.
  val logLevelString = if (logLevel == LogLevel.Verbose) "trace" else logLevel.name.lowercase()
  System.setProperty("org.slf4j.simpleLogger.showDateTime", "true")
  System.setProperty("org.slf4j.simpleLogger.dateTimeFormat", "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
  System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", logLevelString)
  // The class check keeps a repeated call from registering a second factory.
  if (registeredLoggerFactory.javaClass != KotlinLoggerFactory::class.java) {
    registerLoggerFactory(KotlinLoggerFactory())
  }
}
