package de.zalrarix.core.pdf.pdfium

import de.zalrarix.core.files.isPNG
import de.zalrarix.core.pdf.PDFPageRendererConfig
import de.zalrarix.core.pdf.PDFPageRotation
import de.zalrarix.core.pdf.PDFSize
import de.zalrarix.core.pdf.RED
import de.zalrarix.core.pdf.WHITE
import de.zalrarix.core.pdf.assertViewportCutsTheFittedPage
import de.zalrarix.core.pdf.rgbAt
import de.zalrarix.core.pdf.rgba
import de.zalrarix.core.pdf.twoPagePdf
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** The PDFium back-end on the real libpdfium, unpacked by the build into pdfium.libsRootDir. */
class PdfiumRendererTest {

    companion object {
        /**
         * PdfiumFactory hands out the macOS and Windows bindings only. PDFium's C API has the same
         * types and struct layout on Linux as on macOS (both LP64), so this test stands in for the
         * macOS host: while the factory is constructed, which is when PdfiumFactory and the binding
         * load, os.name says macOS (and os.arch x86_64 on x64); both are put back right after.
         */
        val factory: PDFPageRendererFactoryPdfiumImpl by lazy {
            val osName = System.getProperty("os.name")
            val osArch = System.getProperty("os.arch")
            System.setProperty("os.name", "Mac OS X")
            if (osArch == "amd64") System.setProperty("os.arch", "x86_64")
            try {
                PDFPageRendererFactoryPdfiumImpl(System.getProperty("pdfium.libsRootDir"))
            } finally {
                System.setProperty("os.name", osName)
                System.setProperty("os.arch", osArch)
            }
        }
    }

    @Test
    fun rendersThePagesOfAPdf() = runBlocking<Unit> {
        val renderer = factory.create(twoPagePdf, PDFPageRendererConfig())
        assertEquals(2, renderer.numberOfPages)
        assertEquals(PDFSize(200.0, 100.0), renderer.intrinsicPageSize(0))
        assertEquals(PDFSize(100.0, 200.0), renderer.intrinsicPageSize(1))
        assertEquals(PDFSize(200.0, 400.0), renderer.fittedPageSize(0, PDFSize(400.0, 400.0), PDFPageRotation.ROT_90))

        val image = assertIs<PDFImagePdfiumImpl>(renderer.renderToImage(0, PDFSize(400.0, 400.0)))
        assertEquals(400 to 200, image.width to image.height)
        image.rgba().let {
            assertEquals(RED, image.rgbAt(it, 10, 10))
            assertEquals(WHITE, image.rgbAt(it, 390, 190))
        }
        // Page 1 carries /Rotate 90: red at the top right.
        val rotatedPage = renderer.renderToImage(1, PDFSize(400.0, 400.0))!!
        assertEquals(200 to 400, rotatedPage.width to rotatedPage.height)
        rotatedPage.rgba().let { assertEquals(RED, rotatedPage.rgbAt(it, 190, 10)) }

        assertTrue(image.asEncodedImageBytes().isPNG())
        assertEquals(RED, image.asBufferedImage().getRGB(10, 10) and 0xFFFFFF)
        assertEquals(400 to 200, image.asImageBitmap().let { it.width to it.height })
        assertEquals(RED, image.asSkiaBitmap().getColor(10, 10) and 0xFFFFFF)
        assertEquals(400 to 200, image.asComposeImageBitmap().let { it.width to it.height })
        image.dispose()
        renderer.dispose()

        assertFailsWith<IllegalArgumentException> { factory.create("no pdf".toByteArray(), PDFPageRendererConfig()) }
    }

    @Test
    fun turnsByQuarterTurnsAndCutsTheViewport() = runBlocking<Unit> {
        val renderer = factory.create(twoPagePdf, PDFPageRendererConfig())
        // Where the red corner lands for each user rotation, in the 200 x 100 (or 100 x 200) image.
        val redCorner = mapOf(
            PDFPageRotation.ROT_0 to (5 to 5),
            PDFPageRotation.ROT_90 to (95 to 5),
            PDFPageRotation.ROT_180 to (195 to 95),
            PDFPageRotation.ROT_270 to (5 to 195),
        )
        for ((rotation, corner) in redCorner) {
            val image = renderer.renderToImage(0, PDFSize(200.0, 200.0), rotation)!!
            val pixels = image.rgba()
            assertEquals(RED, image.rgbAt(pixels, corner.first, corner.second), "$rotation")
            assertEquals(WHITE, image.rgbAt(pixels, image.width - 1 - corner.first, image.height - 1 - corner.second), "$rotation")
        }
        assertViewportCutsTheFittedPage(renderer)
        renderer.dispose()
    }

    @Test
    fun placesRawPixelsAtTheCallersOffsetsInABufferOfTheRightSize() = runBlocking<Unit> {
        val image = factory.create(twoPagePdf, PDFPageRendererConfig()).renderToImage(0, PDFSize(20.0, 20.0))!!
        assertEquals(20 to 10, image.width to image.height)
        val bgr = image.getRawPixelColors(ByteArray(20 * 10 * 3), 2, 1, 0)
        assertContentEquals(byteArrayOf(0, 0, -1), bgr.copyOf(3))
        val argb = image.getRawPixelColors(ByteArray(20 * 10 * 4), 1, 2, 3, 0)
        assertContentEquals(byteArrayOf(-1, 0, 0), argb.copyOfRange(1, 4))
        assertFailsWith<IllegalArgumentException> { image.getRawPixelColors(ByteArray(20 * 10 * 4), 2, 1, 0) }
        assertFailsWith<IllegalArgumentException> { image.getRawPixelColors(ByteArray(20 * 10 * 3), 0, 1, 3) }
    }
}
