package de.zalrarix.core.logging

import io.github.oshai.kotlinlogging.KotlinLogging

/**
 * Creates [KotlinLogger]s over kotlin-logging, named by the tag.
 */
public class KotlinLoggerFactory : LoggerFactory {
  override fun createLogger(tag: String?): Logger = KotlinLogger(KotlinLogging.logger(tag ?: ""))
}
