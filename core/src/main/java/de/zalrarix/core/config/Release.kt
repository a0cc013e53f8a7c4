/*
 * Holds release and platform metadata, deriving a user-agent string and OS flags from it.
 */
package de.zalrarix.core.config

@Suppress("RemoveRedundantQualifierName")
data class Release(
  val appname: String,
  val vendor: String,
  val copyright: String,
  val version: String,
  val build: String,
  val osFamily: String,
  val archFamily: String
) {

  /**
   * For example, appname "App", version "1.2", build "7", osFamily "linux", archFamily "x64" and
   * vendor "V" give "App 1.2-7-linux-x64 (V)".
   */
  val userAgent = "$appname $version-$build-$osFamily-$archFamily ($vendor)"

  /**
   * These are case-sensitive substring matches, so "OSX" would not set this flag.
   */
  val isMacOsX = osFamily.contains("osx")
  
  val isWindows = osFamily.contains("windows")
  
  val isLinux = osFamily.contains("linux")
}
