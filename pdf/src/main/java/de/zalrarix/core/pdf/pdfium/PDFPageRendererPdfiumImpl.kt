/*
 * Renders pages of an opened Pdfium document as images and reports page sizes under a user
 * rotation. Both suspend methods check the index first, then move to Dispatchers.Default and open
 * the page with use, so it is closed when the block ends. renderToImage gets the rotated size from
 * intrinsicPageSize, turns it into a scale with fitScale and passes the rotation as a quarter-turn
 * count. The document is shared by every call until dispose closes it.
 */
package de.zalrarix.core.pdf.pdfium

import de.zalrarix.core.pdf.PDFImage
import de.zalrarix.core.pdf.PDFPageRendererConfig
import de.zalrarix.core.pdf.PDFPageRendererCore
import de.zalrarix.core.pdf.PDFPageRotation
import de.zalrarix.core.pdf.PDFSize
import de.zalrarix.core.pdf.PDFViewport
import de.zalrarix.core.pdf.pdfium.raw.PdfiumDocument

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The renderer keeps the document for its whole life and passes the config on to every image it
 * creates.
 */
internal class PDFPageRendererPdfiumImpl(
    private val pdfDocument : PdfiumDocument,
    private val pdfPageRendererConfig: PDFPageRendererConfig
) : PDFPageRendererCore() {
    /**
     * This is read from the document on each access, so both range checks use its current count.
     */
    override val numberOfPages: Int get() = pdfDocument.numberOfPages

    override suspend fun intrinsicPageSize(
        pageIndex: Int,
        userPageRotation: PDFPageRotation
    ): PDFSize {
        // With zero pages the range 0..-1 is empty, so every index is rejected.
        if (pageIndex !in 0 .. (numberOfPages - 1)) {
            throw IllegalStateException("The page index $pageIndex is out of range [0 .. ${numberOfPages - 1}].")
        }

        return withContext(Dispatchers.Default) {
            // The size is taken under the user rotation so that later scaling fits the page as it
            // will be shown.
            pdfDocument.getPage(pageIndex).use { it.size }.let {
                renderedSize(
                    originalWidth = it.first,
                    originalHeight = it.second,
                    totalRotation = userPageRotation.rotationAngle,
                )
            }
        }
    }

    override suspend fun renderToImage(
        pageIndex: Int,
        fitSize: PDFSize,
        userPageRotation: PDFPageRotation,
        viewport: PDFViewport?
    ): PDFImage {
        // The index is checked here as well, so a bad index fails before any page is opened.
        if (pageIndex !in 0 .. (numberOfPages - 1)) {
            throw IllegalStateException("The page index $pageIndex is out of range [0 .. ${numberOfPages - 1}].")
        }

        return withContext(Dispatchers.Default) {
            pdfDocument.getPage(pageIndex).use { pdfiumPage ->
                val intrinsicSize = intrinsicPageSize(pageIndex, userPageRotation)
                // Scale is derived from the rotated size, so it matches the orientation the bitmap
                // will have.
                val scale = fitScale(
                    docWidth = intrinsicSize.width,
                    docHeight = intrinsicSize.height,
                    fitWidth = fitSize.width,
                    fitHeight = fitSize.height
                )

                // Rotation is passed as a count of quarter turns, so ROT_270 becomes 3; a null
                // viewport stays null.
                val pdfiumImage = pdfiumPage.toPdfiumImage(
                    scale = scale,
                    rotation = when (userPageRotation) {
                        PDFPageRotation.ROT_0 -> 0
                        PDFPageRotation.ROT_90 -> 1
                        PDFPageRotation.ROT_180 -> 2
                        PDFPageRotation.ROT_270 -> 3
                    },
                    viewport = viewport?.toPdfiumViewport()
                )

                // Dimensions come from the rendered bitmap, not from fitSize.
                PDFImagePdfiumImpl(
                    pdfiumImage = pdfiumImage,
                    width = pdfiumImage.width,
                    height = pdfiumImage.height,
                    pdfPageRendererConfig = pdfPageRendererConfig
                )
            }
        }
    }

    /**
     * Closes the document this renderer owns; no page can be read afterwards.
     */
    override suspend fun dispose() {
        pdfDocument.close()
    }
}
