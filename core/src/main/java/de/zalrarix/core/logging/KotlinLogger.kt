/*
 * Adapts Logger onto a KLogger, mapping verbose to trace and passing the lambdas through so the
 * KLogger decides whether to build the message. Tagged overloads wrap the tag in a SimpleMarker.
 */
package de.zalrarix.core.logging

import io.github.oshai.kotlinlogging.KLogger

internal class KotlinLogger(
  private val log: KLogger,
) : Logger {
  override fun verbose(msg: () -> Any?) {
    log.trace(msg)
  }

  override fun verbose(
    tag: String,
    msg: () -> Any?,
  ) {
    // Each tagged call creates a new SimpleMarker for its tag.
    log.trace(SimpleMarker(tag), msg)
  }

  override fun debug(msg: () -> Any?) {
    log.debug(msg)
  }

  override fun debug(
    tag: String,
    msg: () -> Any?,
  ) {
    log.debug(SimpleMarker(tag), msg)
  }

  override fun info(msg: () -> Any?) {
    log.info(msg)
  }

  override fun info(
    tag: String,
    msg: () -> Any?,
  ) {
    log.info(SimpleMarker(tag), msg)
  }

  override fun warn(msg: () -> Any?) {
    log.warn(msg)
  }

  override fun warn(
    err: Throwable?,
    tag: String?,
    msg: () -> Any?,
  ) {
    // A null tag yields a null marker, so the marker-taking overload is used whether or not a tag
    // is given.
    log.warn(tag?.let { SimpleMarker(tag) }, err, msg)
  }

  override fun error(msg: () -> Any?) {
    log.error(msg)
  }

  override fun error(
    err: Throwable?,
    tag: String?,
    msg: () -> Any?,
  ) {
    log.error(tag?.let { SimpleMarker(tag) }, err, msg)
  }
}
