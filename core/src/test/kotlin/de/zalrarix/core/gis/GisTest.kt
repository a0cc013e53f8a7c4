/*
 * Checks the angle helpers. It covers building a latitude or longitude from degree, minute and
 * second parts with range checks, splitting a decimal angle back into parts, and writing and
 * parsing angles with DMSFormatter in each DMSFormat. Text that is no valid angle must parse to
 * null rather than throw.
 */
package de.zalrarix.core.gis

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class GisTest {

    @Test
    fun dmConvertsAndSplits() {
        assertEquals(12.5, DM.toLatitude(12, 30.0))
        // The sign rides on the degrees, so -12 with 30 minutes gives -12.5, not -11.5.
        assertEquals(-12.5, DM.toLongitude(-12, 30.0))
        // Splitting keeps the sign on the degree part and returns the minutes as a positive
        // amount.
        assertEquals(-12, DM.degPartOf(-12.5))
        assertEquals(30.0, DM.minPartOf(-12.5))
        // Rounding to milliseconds of arc carries into the degrees.
        assertEquals(13, DM.degPartOf(12.9999999999))
        assertEquals(0.0, DM.minPartOf(12.9999999999))
        // Any minutes on top of 90 degrees of latitude or 180 of longitude leave the range and
        // throw, as do 60 minutes.
        assertFailsWith<IllegalArgumentException> { DM.toLatitude(90, 30.0) }
        assertFailsWith<IllegalArgumentException> { DM.toLongitude(180, 30.0) }
        assertFailsWith<IllegalArgumentException> { DM.toLongitude(181) }
        assertFailsWith<IllegalArgumentException> { DM.toLongitude(10, 60.0) }
    }

    @Test
    fun dmsConvertsAndSplits() {
        // 12 + 30/60 + 36/3600 = 12.51, compared with a tolerance for floating-point error.
        assertEquals(12.51, DMS.toLatitude(12, 30, 36.0), 1e-12)
        assertEquals(-12.51, DMS.toLongitude(-12, 30, 36.0), 1e-12)
        assertEquals(12, DMS.degPartOf(12.51))
        assertEquals(30, DMS.minPartOf(12.51))
        // The seconds part is positive even for a negative angle.
        assertEquals(36.0, DMS.secPartOf(-12.51))
        assertFailsWith<IllegalArgumentException> { DMS.toLatitude(90, 0, 1.0) }
        assertFailsWith<IllegalArgumentException> { DMS.toLongitude(10, 60) }
        assertFailsWith<IllegalArgumentException> { DMS.toLongitude(10, 0, 60.0) }
    }

    @Test
    fun dmsiConvertsAndSplitsWholeSeconds() {
        assertEquals(12.51, DMSi.toLatitude(12, 30, 36), 1e-12)
        // Zero degrees cannot carry a sign, so the result is 0.51, which the test negates.
        assertEquals(-0.51, DMSi.toLongitude(0, 30, 36).let { -it }, 1e-12)
        assertEquals(-12, DMSi.degPartOf(-12.5104))
        assertEquals(30, DMSi.minPartOf(12.5104))
        // 12.5104 splits into 12°30'37.44", so the whole-seconds part is 37.
        assertEquals(37, DMSi.secPartOf(12.5104))
        assertFailsWith<IllegalArgumentException> { DMSi.toLatitude(-91, 0) }
        assertFailsWith<IllegalArgumentException> { DMSi.toLongitude(180, 0, 1) }
        assertFailsWith<IllegalArgumentException> { DMSi.toLongitude(0, 0, 60) }
    }

    @Test
    fun formatterWritesAndReadsBackEachFormat() {
        // -7.5101 is 7°30.606', or 7°30'36.36". IIF writes 30.606', IIF with one decimal rounds
        // the seconds to 36.4", and III writes 36".
        val angle = -7.5101
        val cases = listOf(
            DMSFormatter(DMSFormat.F, 4, 3) to "-007.5101\u00B0",
            DMSFormatter(DMSFormat.IF, 3, 0) to "-7\u00B030.606'",
            DMSFormatter(DMSFormat.IIF, 1, 2) to "-07\u00B030'36.4\"",
            DMSFormatter(DMSFormat.III, 0, 3) to "-007\u00B030'36\"",
        )
        for ((formatter, text) in cases) {
            assertEquals(text, formatter.format(angle))
            // The parsed value must be within one second of arc, the loss of the coarsest format,
            // III.
            assertEquals(angle, formatter.parse(text)!!, 1.0 / 3600)
        }
        // Spaces around the text are tolerated, and the minutes may be left out.
        assertEquals(12.0, DMSFormatter(DMSFormat.IF, 2, 0).parse(" 12\u00B0 "))
        // III writes whole seconds only, so asking for a decimal place throws.
        assertFailsWith<IllegalArgumentException> { DMSFormatter(DMSFormat.III, 1, 0) }
        assertFailsWith<IllegalArgumentException> { DMSFormatter(DMSFormat.F, 1, 1) }
    }

    @Test
    fun textThatIsNoAngleParsesToNull() {
        val formatter = DMSFormatter(DMSFormat.IIF, 2, 0)
        assertNull(formatter.parse(""))
        assertNull(formatter.parse("north"))
        // Sixty minutes or 75 seconds are out of range, so these give null instead of an angle.
        assertNull(formatter.parse("12\u00B060'"))
        assertNull(formatter.parse("12\u00B030'75\""))
    }
}
