/*
 * Wraps a native document handle from the Windows PDF bridge and serves page counts, page sizes
 * and rendered page images from it. Page-size and render calls first check the disposed flag, then
 * check the page index against the native page count, and then pass the handle, index and rotation
 * angle to WinDataPdfJni. renderToImage picks the output pixel size and viewport rectangle, has
 * the native side render a PNG on a white background, and wraps those bytes with this renderer's
 * config in a PDFImageImpl. dispose closes the handle once, after which the count, size and render
 * calls throw IllegalStateException.
 */
package de.zalrarix.core.pdf.windatapdf

import de.zalrarix.core.pdf.PDFImage
import de.zalrarix.core.pdf.PDFPageRendererConfig
import de.zalrarix.core.pdf.PDFPageRendererCore
import de.zalrarix.core.pdf.PDFPageRotation
import de.zalrarix.core.pdf.PDFSize
import de.zalrarix.core.pdf.PDFViewport
import kotlin.ranges.coerceAtLeast

/**
 * [PDFPageRendererCore] implementation backed by the Windows.Data.Pdf native library.
 *
 * Each instance owns a native document handle (stored as [docHandle]).
 * Calling [dispose] releases the handle via [WinDataPdfJni.nativeCloseDocument].
 * Attempting to use a disposed renderer throws an [IllegalStateException].
 */
internal class PDFPageRendererImpl(
    private val docHandle: Long,
    private val config: PDFPageRendererConfig
) : PDFPageRendererCore() {

    private var disposed = false

    override val numberOfPages: Int
        get() {
            checkNotDisposed()
            // Not cached: each read calls into native code, including every page-index check.
            return WinDataPdfJni.nativeGetPageCount(docHandle)
        }

    override suspend fun intrinsicPageSize(
        pageIndex: Int,
        userPageRotation: PDFPageRotation
    ): PDFSize {
        checkNotDisposed()
        requirePageIndex(pageIndex)
        val wh = WinDataPdfJni.nativeGetIntrinsicPageSize(docHandle, pageIndex, userPageRotation.rotationAngle)
        // The native result holds width at index 0 and height at index 1.
        return PDFSize(wh[0], wh[1])
    }

    override suspend fun renderToImage(
        pageIndex: Int,
        fitSize: PDFSize,
        userPageRotation: PDFPageRotation,
        viewport: PDFViewport?
    ): PDFImage {
        checkNotDisposed()
        requirePageIndex(pageIndex)

        val fitted = fittedPageSize(pageIndex, fitSize, userPageRotation)

        val imageWidth: Int
        val imageHeight: Int
        val vpX: Double
        val vpY: Double
        val vpW: Double
        val vpH: Double

        // With a viewport, the image is exactly the viewport's size, truncated to whole pixels but
        // at least 1, so a 0.6-wide viewport still yields a 1-pixel-wide image.
        if (viewport != null) {
            imageWidth  = viewport.width.toInt().coerceAtLeast(1)
            imageHeight = viewport.height.toInt().coerceAtLeast(1)
            vpX = viewport.x;      vpY = viewport.y
            vpW = viewport.width;  vpH = viewport.height
        } else {
            imageWidth  = fitted.width.toInt().coerceAtLeast(1)
            imageHeight = fitted.height.toInt().coerceAtLeast(1)
            // Without a viewport, the whole fitted page is rendered from its origin.
            vpX = 0.0; vpY = 0.0
            vpW = fitted.width;    vpH = fitted.height
        }

        val pngBytes = WinDataPdfJni.nativeRenderPage(
            docHandle, pageIndex, userPageRotation.rotationAngle,
            imageWidth, imageHeight,
            vpX, vpY, vpW, vpH,
            255, 255, 255   // white background (red, green, blue)
        )

        return PDFImageImpl(
            pdfImageConfig = config,
            width = imageWidth,
            height = imageHeight,
            pngBytes = pngBytes
        )
    }

    override suspend fun dispose() {
        if (!disposed) {
            // The flag is set before closing, so a repeated dispose never closes the handle twice.
            disposed = true
            WinDataPdfJni.nativeCloseDocument(docHandle)
        }
    }

    private fun checkNotDisposed() {
        check(!disposed) {
            "PDFPageRendererImpl has already been disposed."
        }
    }

    private fun requirePageIndex(pageIndex: Int) {
        // Reading numberOfPages also runs the disposed check again.
        val count = numberOfPages
        require(pageIndex in 0 until count) {
            "Page index $pageIndex is out of range [0, ${count - 1}]."
        }
    }
}
