/*
 * Exercises the Windows.Data.Pdf page renderer through a factory bound to a native library path.
 * Each test builds renderers from the shared factory, checks page sizes and rendered PNG and JPEG
 * output, and verifies that bad input is rejected with IllegalArgumentException and that use after
 * dispose fails with IllegalStateException.
 */
package de.zalrarix.core.pdf.windatapdf

import de.zalrarix.core.files.isJPEG
import de.zalrarix.core.files.isPNG
import de.zalrarix.core.pdf.PDFImageFormat
import de.zalrarix.core.pdf.PDFPageRendererConfig
import de.zalrarix.core.pdf.PDFPageRotation
import de.zalrarix.core.pdf.PDFSize
import de.zalrarix.core.pdf.PDFViewport
import de.zalrarix.core.pdf.WHITE
import de.zalrarix.core.pdf.rgbAt
import de.zalrarix.core.pdf.rgba
import de.zalrarix.core.pdf.twoPagePdf
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** The Windows.Data.Pdf back-end on its stand-in library (stubs/windatapdf), which draws no page content. */
class WinDataPdfRendererTest {

    /**
     * If the property is unset, getProperty returns null and Path.of throws, so construction of
     * every test instance fails.
     */
    private val factory = PDFPageRendererFactoryWinDataPdfImpl(Path.of(System.getProperty("windatapdf.dllPath")))

    @Test
    fun rendersPagesThroughTheNativeLibrary() = runBlocking<Unit> {
        val renderer = factory.create(twoPagePdf, PDFPageRendererConfig())
        assertEquals(2, renderer.numberOfPages)
        assertEquals(PDFSize(200.0, 100.0), renderer.intrinsicPageSize(0))
        // A 270-degree rotation swaps page 0's 200 by 100 size to 100 by 200.
        assertEquals(PDFSize(100.0, 200.0), renderer.intrinsicPageSize(0, PDFPageRotation.ROT_270))
        // Width limits the fit: 400/200 = 2 scales 200 by 100 to 400 by 200.
        assertEquals(PDFSize(400.0, 200.0), renderer.fittedPageSize(0, PDFSize(400.0, 400.0)))

        val image = renderer.renderToImage(0, PDFSize(400.0, 400.0))!!
        assertEquals(400 to 200, image.width to image.height)
        assertTrue(image.asEncodedImageBytes().isPNG())
        image.rgba().let {
            assertEquals(WHITE, image.rgbAt(it, 0, 0))
            assertEquals(WHITE, image.rgbAt(it, 399, 199))
            // Index 3 is the first pixel's alpha byte; -1 as a signed byte is 255, fully opaque.
            assertEquals(-1, it[3].toInt())
        }
        assertEquals(400 to 200, image.asImageBitmap().let { it.width to it.height })
        // The output takes the viewport's 30 by 20 size, not the fitted page size.
        val cut = renderer.renderToImage(0, PDFSize(400.0, 400.0), viewport = PDFViewport(10.0, 10.0, 30.0, 20.0))!!
        assertEquals(30 to 20, cut.width to cut.height)

        val jpeg = factory.create(twoPagePdf, PDFPageRendererConfig(PDFImageFormat.JPEG))
            .renderToImage(0, PDFSize(50.0, 50.0), PDFPageRotation.ROT_90)!!
        // Rotated by 90, the page is 100 by 200; fitting into 50 by 50 scales by 0.25, giving 25
        // by 50.
        assertEquals(25 to 50, jpeg.width to jpeg.height)
        assertTrue(jpeg.asEncodedImageBytes().isJPEG())

        renderer.dispose()
        // A second dispose is expected not to throw.
        renderer.dispose()
        assertFailsWith<IllegalStateException> { renderer.numberOfPages }
        image.dispose()
        assertFailsWith<IllegalStateException> { image.asEncodedImageBytes() }
    }

    @Test
    fun refusesBadInput() = runBlocking<Unit> {
        assertFailsWith<IllegalArgumentException> { factory.create("no pdf".toByteArray(), PDFPageRendererConfig()) }
        val renderer = factory.create(twoPagePdf, PDFPageRendererConfig())
        // Pages are indexed 0 and 1, so 2 is out of range.
        assertFailsWith<IllegalArgumentException> { renderer.intrinsicPageSize(2) }
        assertFailsWith<IllegalArgumentException> { renderer.renderToImage(-1, PDFSize(10.0, 10.0)) }
        val image = renderer.renderToImage(0, PDFSize(20.0, 20.0))!!
        // The image is 20 by 10 (200 by 100 fitted into 20 by 20), so this buffer holds three
        // bytes per pixel.
        assertFailsWith<IllegalArgumentException> { image.getRawPixelColors(ByteArray(20 * 10 * 3), 0, 1, 2, 3) }
        renderer.dispose()
    }
}
