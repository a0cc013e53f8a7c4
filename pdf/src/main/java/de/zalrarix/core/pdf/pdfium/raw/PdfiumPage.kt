/*
 * Renders a pdfium page into a new native bitmap. The target size comes from the page size, the
 * scale and the quarter-turn rotation, and a viewport can optionally crop it. The bitmap is filled
 * white, then the page is drawn into it. The returned PdfiumImage owns that bitmap and needs its
 * own `dispose`, separate from closing the page.
 */
package de.zalrarix.core.pdf.pdfium.raw

import java.lang.foreign.MemorySegment
import kotlin.math.roundToInt

class PdfiumPage(private val page: MemorySegment) : AutoCloseable {

    val size: Pair<Double, Double>
        get() = Pair(pdfium.FPDF_GetPageWidth(page), pdfium.FPDF_GetPageHeight(page))

    fun toPdfiumImage(scale: Double = 1.0, rotation: Int = 0, viewport: PdfiumViewport? = null): PdfiumImage {
        val scaledWidth = (scale * pdfium.FPDF_GetPageWidth(page)).roundToInt()
        val scaledHeight = (scale * pdfium.FPDF_GetPageHeight(page)).roundToInt()
        // Any rotation other than 0 or 2 swaps width and height. A 600×800 page at scale 0.5 gives
        // 300×400, and at rotation 1 it gives a 400×300 bitmap.
        val desiredWidth = when (rotation) {
            0, 2 -> scaledWidth
            else -> scaledHeight
        }
        val desiredHeight = when (rotation) {
            0, 2 -> scaledHeight
            else -> scaledWidth
        }

        // A viewport sets the bitmap size and origin. The page is still rendered at the full
        // desired size but shifted by -x and -y, so only the viewport region lands in the bitmap.
        val width = viewport?.width?.roundToInt() ?: desiredWidth
        val height = viewport?.height?.roundToInt() ?: desiredHeight
        val x = viewport?.x?.roundToInt() ?: 0
        val y = viewport?.y?.roundToInt() ?: 0

        // 1. Bitmap erzeugen
        val pdfBitmap = pdfium.FPDFBitmap_Create(
            width,
            height,
            0 // kein Alpha
        )

        // 2. Hintergrundfarbe füllen (weiß)
        pdfium.FPDFBitmap_FillRect(
            pdfBitmap,
            0,
            0,
            width,
            height,
            0xFFFFFFFF // weiß
        )

        // 3. Seite in Bitmap rendern
        pdfium.FPDF_RenderPageBitmap(
            pdfBitmap,
            page,
            -x,         // X-Verschiebung (positiv nach rechts)
            -y,         // Y-Verschiebung (positiv nach unten)
            desiredWidth,
            desiredHeight,
            rotation,          // 0, 1,2 oder 3    Drehwinkel
            0           // 0 für Standard, FPDF_ANNOT, FPDF_LCD_TEXT etc.
        )

        return PdfiumImage(pdfBitmap, width, height)
    }

    override fun close() {
        pdfium.FPDF_ClosePage(page)
    }
}
