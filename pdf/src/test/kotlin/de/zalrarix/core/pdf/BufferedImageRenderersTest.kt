/*
 * Runs the same checks on every back-end that a subclass supplies through factory: page count and
 * rotated sizes, where the red corner of twoPagePdf lands for each rotation, the image in PNG,
 * JPEG, bitmap and raw forms, and the errors for bad input. Pixel positions follow from page 0
 * being 200 x 100 pt with a 50 x 25 pt red corner, so a fit into 400 x 400 doubles every length.
 */
package de.zalrarix.core.pdf

import de.zalrarix.core.files.isJPEG
import de.zalrarix.core.files.isPNG
import de.zalrarix.core.pdf.icepdf.PDFPageRendererFactoryICEPdfImpl
import de.zalrarix.core.pdf.pdfbox.PDFPageRendererFactoryPDFBoxImpl
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** The PDFBox and ICEpdf back-ends, each through its factory, as a caller uses them. */
abstract class BufferedImageRenderersTest {

    /**
     * Each subclass supplies one back-end's factory, and every test creates fresh renderers from
     * it.
     */
    abstract val factory: PDFPageRendererFactory

    @Test
    fun rendersPagesFittedTurnedAndCut() = runBlocking<Unit> {
        val renderer = factory.create(twoPagePdf, PDFPageRendererConfig())
        assertEquals(2, renderer.numberOfPages)
        // Page 0 is 200 x 100, and ROT_90 swaps the sides. Page 1's own /Rotate 90 already gives
        // 100 x 200, and ROT_270 adds up to a full turn, so the sides swap back.
        assertEquals(PDFSize(200.0, 100.0), renderer.intrinsicPageSize(0))
        assertEquals(PDFSize(100.0, 200.0), renderer.intrinsicPageSize(0, PDFPageRotation.ROT_90))
        assertEquals(PDFSize(100.0, 200.0), renderer.intrinsicPageSize(1))
        assertEquals(PDFSize(200.0, 100.0), renderer.intrinsicPageSize(1, PDFPageRotation.ROT_270))
        // Doubling 200 x 100 fills the 400 width, which gives 400 x 200.
        assertEquals(PDFSize(400.0, 200.0), renderer.fittedPageSize(0, PDFSize(400.0, 400.0)))

        // Page 0 upright: red at the top left.
        val upright = renderer.renderToImage(0, PDFSize(400.0, 400.0))!!
        assertEquals(400 to 200, upright.width to upright.height)
        upright.rgba().let {
            // The red corner doubles to 100 x 50 px at the top left, so (10, 10) is red and the
            // other two corners are white.
            assertEquals(RED, upright.rgbAt(it, 10, 10))
            assertEquals(WHITE, upright.rgbAt(it, 390, 190))
            assertEquals(WHITE, upright.rgbAt(it, 10, 190))
        }
        // Page 1 (/Rotate 90), and page 0 turned by the user: red at the top right.
        for ((page, rotation) in listOf(1 to PDFPageRotation.ROT_0, 0 to PDFPageRotation.ROT_90)) {
            val turned = renderer.renderToImage(page, PDFSize(400.0, 400.0), rotation)!!
            assertEquals(200 to 400, turned.width to turned.height)
            turned.rgba().let {
                // Turned clockwise, the red corner becomes 50 x 100 px at x 150 to 200, so (190,
                // 10) lies inside it.
                assertEquals(RED, turned.rgbAt(it, 190, 10), "page $page, $rotation")
                assertEquals(WHITE, turned.rgbAt(it, 10, 10), "page $page, $rotation")
            }
        }
        // Page 0 turned by 270: red at the bottom left.
        val left = renderer.renderToImage(0, PDFSize(400.0, 400.0), PDFPageRotation.ROT_270)!!
        left.rgba().let {
            assertEquals(RED, left.rgbAt(it, 10, 390))
            assertEquals(WHITE, left.rgbAt(it, 10, 10))
        }
        // The helper cuts 40 x 40 at (80, 30) from the 400 x 200 fitted page, so its pixel (5, 5)
        // is page pixel (85, 35), inside the red corner.
        assertViewportCutsTheFittedPage(renderer)
        renderer.dispose()
    }

    @Test
    fun givesTheImageInEachForm() = runBlocking<Unit> {
        val png = factory.create(twoPagePdf, PDFPageRendererConfig()).renderToImage(0, PDFSize(100.0, 100.0))!!
        assertTrue(png.asEncodedImageBytes().isPNG())
        // Without alpha, at the caller's offsets: blue, green, red.
        val bgr = png.getRawPixelColors(ByteArray(100 * 50 * 3), 2, 1, 0)
        assertEquals(listOf(0, 0, 255), bgr.take(3).map { it.toInt() and 0xFF })
        val bitmap = png.asImageBitmap()
        assertEquals(100 to 50, bitmap.width to bitmap.height)
        val buffered = assertIs<PDFImageJVM>(png).asBufferedImage()
        assertEquals(RED, buffered.getRGB(2, 2) and 0xFFFFFF)
        assertEquals(RED, png.toBufferedImage().getRGB(2, 2) and 0xFFFFFF)

        val jpeg = factory.create(twoPagePdf, PDFPageRendererConfig(PDFImageFormat.JPEG, 0.9))
            .renderToImage(0, PDFSize(100.0, 100.0))!!
        val small = factory.create(twoPagePdf, PDFPageRendererConfig(PDFImageFormat.JPEG, 0.1))
            .renderToImage(0, PDFSize(100.0, 100.0))!!
        assertTrue(jpeg.asEncodedImageBytes().isJPEG())
        assertTrue(small.asEncodedImageBytes().size < jpeg.asEncodedImageBytes().size)
        // Index 3 is the alpha of pixel 0. A JPEG has no alpha, so it reads as fully opaque.
        assertEquals(0xFF.toByte(), jpeg.rgba()[3])
        assertEquals(RED, jpeg.toBufferedImage().getRGB(2, 2) and 0xFFFFFF)
    }

    @Test
    fun refusesWhatIsNoPdfAPageOutOfRangeAndBadOffsets() = runBlocking<Unit> {
        assertFailsWith<IllegalArgumentException> { factory.create("no pdf".toByteArray(), PDFPageRendererConfig()) }
        val renderer = factory.create(twoPagePdf, PDFPageRendererConfig())
        assertFailsWith<IllegalStateException> { renderer.intrinsicPageSize(2) }
        assertFailsWith<IllegalStateException> { renderer.renderToImage(-1, PDFSize(10.0, 10.0)) }
        // A turned render that fails (no room to fit into) leaves the page as it was.
        assertFailsWith<IllegalArgumentException> { renderer.renderToImage(0, PDFSize(0.0, 0.0), PDFPageRotation.ROT_90) }
        // The size is still 200 x 100, so the ROT_90 of the failed render did not stay on the
        // page.
        assertEquals(PDFSize(200.0, 100.0), renderer.intrinsicPageSize(0))
        val image = renderer.renderToImage(0, PDFSize(20.0, 20.0))!!
        val buffer = ByteArray(image.width * image.height * 4)
        // These four calls are refused: three offsets against a four-byte-per-pixel buffer with
        // one offset at 3, then offset 4 past a four-byte pixel, and then offsets that repeat.
        assertFailsWith<IllegalArgumentException> { image.getRawPixelColors(buffer, 0, 1, 3) }
        assertFailsWith<IllegalArgumentException> { image.getRawPixelColors(buffer, 0, 1, 4, 2) }
        assertFailsWith<IllegalArgumentException> { image.getRawPixelColors(buffer, 0, 1, 1, 2) }
        assertFailsWith<IllegalArgumentException> { image.getRawPixelColors(buffer, 0, 1, 2, 0) }
    }
}

class PDFBoxRendererTest : BufferedImageRenderersTest() {
    override val factory = PDFPageRendererFactoryPDFBoxImpl()
}

class ICEpdfRendererTest : BufferedImageRenderersTest() {
    override val factory = PDFPageRendererFactoryICEPdfImpl()
}
