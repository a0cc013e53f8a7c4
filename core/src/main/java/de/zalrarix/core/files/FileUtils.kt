/*
 * Recognises PNG, JPEG, WEBP, TIFF and PDF content by comparing the leading bytes of a byte array
 * with fixed signature arrays. Each check first confirms the array is long enough, so shorter or
 * empty input returns false instead of failing on the slice, then compares a copied prefix with
 * contentEquals.
 */
package de.zalrarix.core.files

private val PNG_HEADER = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)

private val JPEG_HEADER = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte())

private val WEBP_HEADER_PART1 = byteArrayOf(0x52, 0x49, 0x46, 0x46)
private val WEBP_HEADER_PART2 = byteArrayOf(0x57, 0x45, 0x42, 0x50)

private val TIFF_HEADER_LE = byteArrayOf(0x49, 0x49, 0x2A, 0x00) // Little-Endian
private val TIFF_HEADER_BE = byteArrayOf(0x4D, 0x4D, 0x00, 0x2A) // Big-Endian

// PDF Header (first 5 bytes commonly: "%PDF-")
private val PDF_HEADER = byteArrayOf(0x25, 0x50, 0x44, 0x46, 0x2D)

/**
 * sliceArray copies exactly as many leading bytes as the signature has, which the size test makes
 * safe.
 */
fun ByteArray.isPNG(): Boolean =
    size >= PNG_HEADER.size && this.sliceArray(PNG_HEADER.indices).contentEquals(PNG_HEADER)

fun ByteArray.isJPEG(): Boolean =
    size >= JPEG_HEADER.size && this.sliceArray(JPEG_HEADER.indices).contentEquals(JPEG_HEADER)

// RIFF container: "RIFF", 4 bytes of size, then "WEBP" at offset 8.
fun ByteArray.isWEBP(): Boolean = size >= WEBP_HEADER_PART1.size + 4 + WEBP_HEADER_PART2.size &&
        this.sliceArray(WEBP_HEADER_PART1.indices)
            .contentEquals(WEBP_HEADER_PART1) && this.sliceArray(IntRange(8, 8 + WEBP_HEADER_PART2.size - 1))
            .contentEquals(WEBP_HEADER_PART2)

/**
 * Both byte-order signatures share one length, so a single size test covers both comparisons;
 * require throws IllegalArgumentException if the lengths differ.
 */
fun ByteArray.isTIFF(): Boolean {
    require(TIFF_HEADER_LE.size == TIFF_HEADER_BE.size)
    return size >= TIFF_HEADER_LE.size &&
            (this.sliceArray(TIFF_HEADER_LE.indices).contentEquals(TIFF_HEADER_LE) ||
                    this.sliceArray(TIFF_HEADER_BE.indices).contentEquals(TIFF_HEADER_BE))
}

fun ByteArray.isPDF(): Boolean =
    size >= PDF_HEADER.size && this.sliceArray(PDF_HEADER.indices).contentEquals(PDF_HEADER)
