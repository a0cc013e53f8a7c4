/*
 * Checks stepping by quarter turns and reading any multiple of 90 degrees as one of the four
 * rotations.
 */
package de.zalrarix.core.pdf

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class PDFPageRotationTest {

    @Test
    fun turnsLeftAndRightAndReadsAnyQuarterTurn() {
        val all = PDFPageRotation.entries
        assertEquals(listOf(270, 0, 90, 180), all.map { it.rotLeft().rotationAngle })
        assertEquals(listOf(90, 180, 270, 0), all.map { it.rotRight().rotationAngle })
        // -90, 450, -540 and 720 reduce modulo 360 to 270, 90, 180 and 0. 45 is no quarter turn,
        // so it throws.
        assertEquals(PDFPageRotation.ROT_270, PDFPageRotation.valueOf(-90))
        assertEquals(PDFPageRotation.ROT_90, PDFPageRotation.valueOf(450))
        assertEquals(PDFPageRotation.ROT_180, PDFPageRotation.valueOf(-540))
        assertEquals(PDFPageRotation.ROT_0, PDFPageRotation.valueOf(720))
        assertFailsWith<IllegalStateException> { PDFPageRotation.valueOf(45) }
    }
}
