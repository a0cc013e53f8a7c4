package de.zalrarix.core.pdf

import java.awt.Color
import kotlin.test.assertEquals
import java.io.ByteArrayOutputStream
import org.apache.pdfbox.pdfwriter.compress.CompressParameters
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle

/**
 * Page 0: 200 x 100 pt, white, with a red 50 x 25 pt rectangle in its top-left corner.
 * Page 1: the same page with /Rotate 90, so the rectangle shows in the top-right corner.
 * Saved without object streams, so the page objects stand in the bytes as plain text.
 */
val twoPagePdf: ByteArray by lazy {
    PDDocument().use { document ->
        for (rotation in listOf(0, 90)) {
            val page = PDPage(PDRectangle(200f, 100f))
            page.rotation = rotation
            document.addPage(page)
            PDPageContentStream(document, page).use {
                it.setNonStrokingColor(Color.WHITE)
                it.addRect(0f, 0f, 200f, 100f)
                it.fill()
                it.setNonStrokingColor(Color.RED)
                it.addRect(0f, 75f, 50f, 25f)
                it.fill()
            }
        }
        ByteArrayOutputStream().also { document.save(it, CompressParameters.NO_COMPRESSION) }.toByteArray()
    }
}

/** The RGBA pixels of the image, read through getRawPixelColors. */
suspend fun PDFImage.rgba(): ByteArray = getRawPixelColors(ByteArray(width * height * 4), 0, 1, 2, 3)

/** The colour of one pixel as 0xRRGGBB. */
fun PDFImage.rgbAt(rgba: ByteArray, x: Int, y: Int): Int {
    val i = (y * width + x) * 4
    return ((rgba[i].toInt() and 0xFF) shl 16) or ((rgba[i + 1].toInt() and 0xFF) shl 8) or (rgba[i + 2].toInt() and 0xFF)
}

const val RED = 0xFF0000
const val WHITE = 0xFFFFFF

/** A viewport gives its own size, cut from page 0 fitted into 400 x 400 at the viewport's offset. */
suspend fun assertViewportCutsTheFittedPage(renderer: PDFPageRenderer) {
    val cut = renderer.renderToImage(0, PDFSize(400.0, 400.0), viewport = PDFViewport(80.0, 30.0, 40.0, 40.0))!!
    assertEquals(40 to 40, cut.width to cut.height)
    cut.rgba().let {
        assertEquals(RED, cut.rgbAt(it, 5, 5))
        assertEquals(WHITE, cut.rgbAt(it, 35, 5))
        assertEquals(WHITE, cut.rgbAt(it, 5, 35))
    }
}
