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
    // On equal versions, numeric builds compare as numbers, so "9" ranks below "10"; other builds
    // compare as text.
    return when {
      thisSemVer < otherSemVer -> true
      thisSemVer > otherSemVer -> false
      else -> compareValuesBy(this, other, { it.build.toLongOrNull() }, { it.build }) < 0
    }
  }
}
