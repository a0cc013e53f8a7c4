package de.zalrarix.core.config

import kotlinx.serialization.Serializable
import net.swiftzer.semver.SemVer

@Serializable
data class SoftwareVersion(
  val version: String,
  val build: String
) {
  /**
   * Needs exactly three numeric parts, e.g. "1.2.3"; anything else throws.
   */
  fun String.toSemVer(): SemVer {
    val v = split('.')
    check(v.size == 3)
    return SemVer(v[0].toInt(), v[1].toInt(), v[2].toInt())
  }

  fun isLowerThan(other: SoftwareVersion): Boolean {
    val thisSemVer = version.toSemVer()
    val otherSemVer = other.version.toSemVer()
    // On equal versions, build is compared as text, so "9" ranks above "10".
    return when {
      thisSemVer < otherSemVer -> true
      thisSemVer > otherSemVer -> false
      else -> build < other.build
    }
  }
}
