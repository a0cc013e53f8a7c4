package de.zalrarix.core.logging

/**
 * Creates [FallbackLogger]s that print to stdout at or above [logLevel].
 */
public class FallbackLoggerFactory(
  public val logLevel: LogLevel = LogLevel.Warn,
) : LoggerFactory {
  internal var isFirstCall: Boolean = true

  override fun createLogger(tag: String?): Logger = FallbackLogger(tag ?: "", this)
}
