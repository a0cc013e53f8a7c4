/*
 * Holds a native pdfium bitmap and its pixel size. `srcBitmap` exposes the buffer as a segment of
 * width × height × 4 bytes, so 100×50 gives 20000 bytes, and `dispose` frees the bitmap.
 */
package de.zalrarix.core.pdf.pdfium.raw

import java.lang.foreign.MemorySegment

data class PdfiumImage(
    val bitmap: MemorySegment,
    val width: Int,
    val height: Int
) {
    val srcBitmap: MemorySegment
        get() {
            // Native Bitmap-Puffer
            val totalPixels = width * height
            val totalSrcBytes = totalPixels * 4 // Quelle ist 4 Bytes/Pixel
            return pdfium.FPDFBitmap_GetBuffer(bitmap).reinterpret(totalSrcBytes.toLong())
        }

    fun dispose() {
        pdfium.FPDFBitmap_Destroy(bitmap)
    }
}
