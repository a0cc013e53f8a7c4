/*
 * Prints log lines to standard output when no real logging facade is set, filtering by the level
 * held in the factory passed in. Each method first calls checkFirstCall, which prints a one-time
 * warning by clearing the factory's isFirstCall flag. It then compares the factory's level ordinal
 * with the message level's ordinal, and only invokes the message lambda if the message passes.
 * Because the flag and level live on the factory, all loggers built with one factory share one
 * warning and one level.
 */
package de.zalrarix.core.logging

import kotlin.time.Clock

internal class FallbackLogger(
  private val tag: String,
  private val loggerFactory: FallbackLoggerFactory,
) : Logger {
  /**
   * Clears the flag before printing, so the warning appears once per factory rather than once per
   * logger.
   */
  private fun checkFirstCall() {
    if (loggerFactory.isFirstCall) {
      loggerFactory.isFirstCall = false
      println("WARNING: A real logging facade has not been configured. Using fallback with the log level set to ${loggerFactory.logLevel}.")
    }
  }

  override fun verbose(msg: () -> Any?) {
    checkFirstCall()
    // The lambda runs only when the configured level's ordinal is not above Verbose's, so a
    // filtered call never builds its message.
    if (loggerFactory.logLevel.ordinal <= LogLevel.Verbose.ordinal) {
      println("${Clock.System.now()} ${LogLevel.Verbose} $tag - ${msg.invoke()}")
    }
  }

  /**
   * The parameter tag shadows the constructor's tag, so this line prints the caller's tag.
   */
  override fun verbose(
    tag: String,
    msg: () -> Any?,
  ) {
    checkFirstCall()
    if (loggerFactory.logLevel.ordinal <= LogLevel.Verbose.ordinal) {
      println("${Clock.System.now()} ${LogLevel.Verbose} $tag - ${msg.invoke()}")
    }
  }

  override fun debug(msg: () -> Any?) {
    checkFirstCall()
    if (loggerFactory.logLevel.ordinal <= LogLevel.Debug.ordinal) {
      println("${Clock.System.now()} ${LogLevel.Debug} $tag - ${msg.invoke()}")
    }
  }

  override fun debug(
    tag: String,
    msg: () -> Any?,
  ) {
    checkFirstCall()
    if (loggerFactory.logLevel.ordinal <= LogLevel.Debug.ordinal) {
      println("${Clock.System.now()} ${LogLevel.Debug} $tag - ${msg.invoke()}")
    }
  }

  override fun info(msg: () -> Any?) {
    checkFirstCall()
    if (loggerFactory.logLevel.ordinal <= LogLevel.Info.ordinal) {
      println("${Clock.System.now()} ${LogLevel.Info} $tag - ${msg.invoke()}")
    }
  }

  override fun info(
    tag: String,
    msg: () -> Any?,
  ) {
    checkFirstCall()
    if (loggerFactory.logLevel.ordinal <= LogLevel.Info.ordinal) {
      println("${Clock.System.now()} ${LogLevel.Info} $tag - ${msg.invoke()}")
    }
  }

  override fun warn(msg: () -> Any?) {
    checkFirstCall()
    if (loggerFactory.logLevel.ordinal <= LogLevel.Warn.ordinal) {
      println("${Clock.System.now()} ${LogLevel.Warn} $tag - ${msg.invoke()}")
    }
  }

  override fun warn(
    err: Throwable?,
    tag: String?,
    msg: () -> Any?,
  ) {
    checkFirstCall()
    if (loggerFactory.logLevel.ordinal <= LogLevel.Warn.ordinal) {
      // String templates turn null into the text null, so a null err or null tag prints as null in
      // the line.
      println("${Clock.System.now()} ${LogLevel.Warn} $tag - ${msg.invoke()} ${err?.toString()}")
    }
  }

  override fun error(msg: () -> Any?) {
    checkFirstCall()
    if (loggerFactory.logLevel.ordinal <= LogLevel.Error.ordinal) {
      println("${Clock.System.now()} ${LogLevel.Error} $tag - ${msg.invoke()}")
    }
  }

  override fun error(
    err: Throwable?,
    tag: String?,
    msg: () -> Any?,
  ) {
    checkFirstCall()
    if (loggerFactory.logLevel.ordinal <= LogLevel.Error.ordinal) {
      println("${Clock.System.now()} ${LogLevel.Error} $tag - ${msg.invoke()} ${err?.toString()}")
    }
  }
}
