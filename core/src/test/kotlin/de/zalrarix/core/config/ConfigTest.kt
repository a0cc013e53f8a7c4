/*
 * Checks the config types through their results: the user agent and OS flags of a Release, the
 * order SoftwareVersion gives by version and then by build, and the half-open validity window of
 * an Expirable.
 */
package de.zalrarix.core.config

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.hours
import kotlin.time.Instant

class ConfigTest {

    @Test
    fun releaseGivesUserAgentAndOsFlags() {
        // The third argument does not appear in the user agent. The rest fill it as name,
        // version-build-OS-architecture, with the vendor in parentheses.
        val release = Release("App", "Vendor", "(c)", "1.2.0", "45", "macosx", "arm64")
        assertEquals("App 1.2.0-45-macosx-arm64 (Vendor)", release.userAgent)
        assertTrue(release.isMacOsX)
        assertFalse(release.isWindows)
        assertFalse(release.isLinux)
        assertTrue(release.copy(osFamily = "linux").isLinux)
        assertTrue(release.copy(osFamily = "windows").isWindows)
        // Only "macosx" is shown to set the macOS flag. The spelling "OSX" does not.
        assertFalse(release.copy(osFamily = "OSX").isMacOsX)
    }

    @Test
    fun softwareVersionComparesVersionThenBuildAsText() {
        // The minor part compares as a number, so 1.2.3 ranks below 1.10.0, and the builds are
        // never consulted.
        assertTrue(SoftwareVersion("1.2.3", "9").isLowerThan(SoftwareVersion("1.10.0", "1")))
        assertFalse(SoftwareVersion("2.0.0", "1").isLowerThan(SoftwareVersion("1.9.9", "9")))
        assertTrue(SoftwareVersion("1.0.0", "1").isLowerThan(SoftwareVersion("1.0.0", "2")))
        assertTrue(SoftwareVersion("1.0.0", "9").isLowerThan(SoftwareVersion("1.0.0", "10")))
        assertFalse(SoftwareVersion("1.0.0", "5").isLowerThan(SoftwareVersion("1.0.0", "5")))
        // Two parts fail the three-part check in toSemVer, which throws IllegalStateException. A
        // non-numeric part fails in toInt with NumberFormatException.
        assertFailsWith<IllegalStateException> { SoftwareVersion("1.0", "1").isLowerThan(SoftwareVersion("1.0.0", "1")) }
        assertFailsWith<NumberFormatException> { SoftwareVersion("1.0.x", "1").isLowerThan(SoftwareVersion("1.0.0", "1")) }
    }

    @Test
    fun expirableIsValidFromValidFromUntilExpiresAt() {
        val start = Instant.parse("2026-01-01T00:00:00Z")
        val expirable = object : Expirable {
            override val validFrom = start
            override val expiresAt = start + 24.hours
        }
        // The window includes validFrom and excludes expiresAt, so exactly 24 hours after the
        // start is already invalid.
        assertFalse(expirable.isValidFor(start - 1.hours))
        assertTrue(expirable.isValidFor(start))
        assertTrue(expirable.isValidFor(start + 23.hours))
        assertFalse(expirable.isValidFor(start + 24.hours))
    }
}
