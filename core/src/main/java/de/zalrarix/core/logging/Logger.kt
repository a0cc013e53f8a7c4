/*
 * Declares logging at five levels, each with an untagged and a tagged form and a lazily evaluated
 * message lambda; warn and error also take a nullable throwable.
 */
package de.zalrarix.core.logging

public interface Logger {
  public fun verbose(msg: () -> Any?)

  public fun verbose(
    tag: String,
    msg: () -> Any?,
  )

  public fun debug(msg: () -> Any?)

  public fun debug(
    tag: String,
    msg: () -> Any?,
  )

  public fun info(msg: () -> Any?)

  public fun info(
    tag: String,
    msg: () -> Any?,
  )

  public fun warn(msg: () -> Any?)

  /**
   * The tag defaults to null, so callers may pass only err and the lambda.
   */
  public fun warn(
    err: Throwable?,
    tag: String? = null,
    msg: () -> Any?,
  )

  public fun error(msg: () -> Any?)

  public fun error(
    err: Throwable?,
    tag: String? = null,
    msg: () -> Any?,
  )
}
