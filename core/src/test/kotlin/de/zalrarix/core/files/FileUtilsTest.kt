/*
 * Checks the file-type sniffers on byte arrays. Each sample header must be recognised by its own
 * check and by no other. Empty arrays, and arrays cut shorter than their sample, must match
 * nothing.
 */
package de.zalrarix.core.files

import kotlin.test.Test
import kotlin.test.assertEquals

class FileUtilsTest {

    /**
     * Takes Int values so bytes above 127 can be written as plain literals. toByte keeps the low
     * eight bits.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    private val png = bytes(0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0, 0)
    private val jpeg = bytes(0xFF, 0xD8, 0xFF, 0xE0)
    private val webp = "RIFF\u0000\u0000\u0000\u0000WEBPVP8 ".toByteArray()
    private val tiffLE = bytes(0x49, 0x49, 0x2A, 0x00, 8)
    private val tiffBE = bytes(0x4D, 0x4D, 0x00, 0x2A, 8)
    private val pdf = "%PDF-1.7\n".toByteArray()

    private fun kinds(data: ByteArray) =
        listOf(data.isPNG(), data.isJPEG(), data.isWEBP(), data.isTIFF(), data.isPDF())

    @Test
    fun eachHeaderTellsItsOwnKindOnly() {
        assertEquals(listOf(true, false, false, false, false), kinds(png))
        assertEquals(listOf(false, true, false, false, false), kinds(jpeg))
        assertEquals(listOf(false, false, true, false, false), kinds(webp))
        // Both TIFF samples must be reported by the single isTIFF check.
        assertEquals(listOf(false, false, false, true, false), kinds(tiffLE))
        assertEquals(listOf(false, false, false, true, false), kinds(tiffBE))
        assertEquals(listOf(false, false, false, false, true), kinds(pdf))
    }

    @Test
    fun shortOrEmptyArraysAreNoKind() {
        val none = listOf(false, false, false, false, false)
        assertEquals(none, kinds(ByteArray(0)))
        // copyOf truncates each sample below its full length. A header cut short must then match
        // nothing, and no check may read past the end.
        assertEquals(none, kinds(png.copyOf(7)))
        assertEquals(none, kinds(jpeg.copyOf(2)))
        assertEquals(none, kinds(webp.copyOf(11)))
        assertEquals(none, kinds(tiffLE.copyOf(3)))
        assertEquals(none, kinds(pdf.copyOf(4)))
        // RIFF without WEBP at offset 8 is another RIFF format.
        assertEquals(none, kinds("RIFF\u0000\u0000\u0000\u0000WAVE".toByteArray()))
    }
}
