/*
 * Renders pages of a PDFBox document through a single PDFRenderer. Size queries add the page's
 * stored rotation to the user's rotation. Rendering instead writes that sum into the page for the
 * duration of one render, because PDFBox draws the page with its stored rotation. The mutex keeps
 * size queries from reading such a temporary rotation. The render path asks for the size before
 * taking the lock, since the coroutine Mutex is not reentrant.
 */
package de.zalrarix.core.pdf.pdfbox

import de.zalrarix.core.pdf.PDFImage
import de.zalrarix.core.pdf.PDFImageBufferedImageImpl
import de.zalrarix.core.pdf.PDFPageRendererConfig
import de.zalrarix.core.pdf.PDFPageRendererCore
import de.zalrarix.core.pdf.PDFPageRotation
import de.zalrarix.core.pdf.PDFSize
import de.zalrarix.core.pdf.PDFViewport
import de.zalrarix.core.pdf.bufferedImageForImageFormat
import java.awt.Color
import java.awt.image.BufferedImage
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer

class PDFPageRendererImpl
(
    private val pdfDocument: PDDocument,
    private val pdfPageRendererConfig: PDFPageRendererConfig
): PDFPageRendererCore()
{
    // Built once from the document and reused by every render.
    private val pdfRenderer = PDFRenderer(pdfDocument)

    /** A render changes the stored page rotation for a while, so renders and size queries take turns. */
    private val pageRotationMutex = Mutex()

    override val numberOfPages
        get() = pdfDocument.numberOfPages

    @Throws(IllegalStateException::class)
    override suspend fun intrinsicPageSize(
        pageIndex: Int,
        userPageRotation: PDFPageRotation
    ): PDFSize
    {
        // check throws IllegalStateException, as declared. With no pages the range is 0..-1 and
        // every index fails.
        check(0 <= pageIndex && pageIndex <= numberOfPages - 1) { "The page index $pageIndex is out " +
            "of range [0 .. ${numberOfPages - 1}]." }
        return pageRotationMutex.withLock { withContext(Dispatchers.Default) {
            val pdfPage = pdfDocument.pages[pageIndex]
            // The page's bBox gives the unrotated size in points.
            val pageWidth = pdfPage.bBox.width.toDouble()
            val pageHeight = pdfPage.bBox.height.toDouble()
            // Reads the stored rotation under the lock, so it never sees the sum a running render
            // has written.
            val actualRotation = addRotations(pdfPage.rotation, userPageRotation.rotationAngle)
            renderedSize(pageWidth, pageHeight, actualRotation)
        } }
    }

    override suspend fun renderToImage(
        pageIndex: Int,
        fitSize: PDFSize,
        userPageRotation: PDFPageRotation,
        viewport: PDFViewport?
    ): PDFImage
    {
        val bufferedImage = renderToBufferedImage(pageIndex, fitSize, userPageRotation, viewport)
        return PDFImageBufferedImageImpl(bufferedImage, pdfPageRendererConfig)
    }

    private suspend fun renderToBufferedImage(
        pageIndex: Int,
        fitSize: PDFSize,
        userPageRotation: PDFPageRotation,
        viewport: PDFViewport?
    ): BufferedImage
    {
        // Checked before switching dispatchers, so a bad index fails at once with the same message
        // as the size query.
        check(0 <= pageIndex && pageIndex <= numberOfPages - 1) { "The page index $pageIndex is out " +
            "of range [0 .. ${numberOfPages - 1}]." }
        return withContext(Dispatchers.Default) {
            val pdfPage = pdfDocument.pages[pageIndex]
            // Called before the lock below is taken. intrinsicPageSize locks the same
            // non-reentrant mutex, so calling it inside would suspend forever.
            val intrinsicSize = intrinsicPageSize(pageIndex, userPageRotation)
            val scale = fitScale(intrinsicSize.width, intrinsicSize.height, fitSize.width, fitSize.height)
            // Page size at the fitted scale in whole pixels. With a viewport, its rounded size and
            // offset are used instead.
            val scaledPageWidth = (scale * intrinsicSize.width).roundToInt()
            val scaledPageHeight = (scale * intrinsicSize.height).roundToInt()
            val imageWidth = viewport?.width?.roundToInt() ?: scaledPageWidth
            val imageHeight = viewport?.height?.roundToInt() ?: scaledPageHeight
            val offsetX = viewport?.x?.roundToInt() ?: 0
            val offsetY = viewport?.y?.roundToInt() ?: 0
            // The user rotation is applied to the page only while rendering and reverted afterwards,
            // also when rendering throws.
            pageRotationMutex.withLock {
                val originalPageRotation = pdfPage.rotation
                pdfPage.rotation = addRotations(pdfPage.rotation, userPageRotation.rotationAngle)
                try {
                    bufferedImageForImageFormat(
                        width = imageWidth,
                        height = imageHeight,
                        pdfImageFormat = pdfPageRendererConfig.imageFormat
                    ) { g2 ->
                        g2.background = Color.WHITE
                        if (viewport != null) {
                            // Shifts the viewport's top-left corner to the image origin. The shift
                            // is in pixels because it comes before the scale that
                            // renderPageToGraphics applies. For example, offset (80, 30) puts
                            // fitted-page pixel (80, 30) at (0, 0).
                            g2.translate(-offsetX, -offsetY)
                        }
                        // Draws with the temporary rotation set above, at the fitted scale.
                        pdfRenderer.renderPageToGraphics(pageIndex, g2, scale.toFloat())
                    }
                } finally {
                    pdfPage.rotation = originalPageRotation
                }
            }
        }
    }

    override suspend fun dispose()
    {
        // Closes the document. The renderer and every method use it, so this object is unusable
        // afterwards.
        pdfDocument.close()
    }
}
