/*
 * Renders pages through PDFKitBridge into a bitmap image rep. Size comes from the crop-box bounds
 * and the page's rotation plus the user's. Rendering sets that combined rotation on the page
 * object, fills the bitmap white, maps the viewport into Core Graphics' bottom-up coordinates,
 * scales, draws, and then restores the rotation. The mutex makes size queries wait while a page
 * carries a temporary rotation. The render path reads the size before locking, because the mutex
 * is not reentrant.
 */
package de.zalrarix.core.pdf.pdfkit

import de.zalrarix.core.pdf.PDFImage
import de.zalrarix.core.pdf.PDFPageRendererConfig
import de.zalrarix.core.pdf.PDFPageRendererCore
import de.zalrarix.core.pdf.PDFPageRotation
import de.zalrarix.core.pdf.PDFSize
import de.zalrarix.core.pdf.PDFViewport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

internal class PDFPageRendererImpl(
    // PDFKit access
    private val pdfDocument: PDFDocumentHandle,
    private val pdfPageRendererConfig: PDFPageRendererConfig
) : PDFPageRendererCore() {
    
    /** A render changes the page rotation for a while, so renders and size queries take turns. */
    private val pageRotationMutex = Mutex()
    
    /**
     * Asked from the bridge on every access, not cached.
     */
    override val numberOfPages: Int
        get() = PDFKitBridge.getPageCount(pdfDocument)
    
    override suspend fun intrinsicPageSize(
        pageIndex: Int,
        userPageRotation: PDFPageRotation
    ) : PDFSize {
        val maxPageIndex = numberOfPages - 1
        // With no pages the range is 0..-1, so every index throws.
        if (pageIndex !in 0 .. maxPageIndex) {
            throw IllegalStateException("The page index $pageIndex is out of range [0 .. $maxPageIndex].")
        }
        return pageRotationMutex.withLock { withContext(Dispatchers.Default) {
            val page = PDFKitBridge.getPageAtIndex(pdfDocument, pageIndex)
            // The same display box is used for drawing below, so the measured size matches what is
            // drawn.
            val bounds = PDFKitBridge.getBoundsForBox(page, kPDFDisplayBoxCropBox)
            val rotation = PDFKitBridge.getPageRotation(page)
            val totalRotation = addRotations(rotation, userPageRotation.rotationAngle)
            renderedSize(bounds.width, bounds.height, totalRotation)
        } }
    }
    
    override suspend fun renderToImage(
        pageIndex: Int,
        fitSize: PDFSize,
        userPageRotation: PDFPageRotation,
        viewport: PDFViewport?
    ) : PDFImage {
        val maxPageIndex = numberOfPages - 1
        if (pageIndex !in 0 .. maxPageIndex) {
            throw IllegalStateException("The page index $pageIndex is out of range [0 .. $maxPageIndex].")
        }
        
        return withContext(Dispatchers.Default) {
            val page = PDFKitBridge.getPageAtIndex(pdfDocument, pageIndex)
            
            // Read outside the lock, because intrinsicPageSize takes the same mutex and it is not
            // reentrant.
            val intrinsicPageSize = intrinsicPageSize(pageIndex, userPageRotation)
            
            val fitScale = fitScale(
                intrinsicPageSize.width, intrinsicPageSize.height,
                fitSize.width, fitSize.height
            )
            
            // Page size at the fitted scale in whole pixels. nativeHeight is still needed with a
            // viewport, for the vertical shift below.
            val nativeWidth = (fitScale * intrinsicPageSize.width).roundToInt()
            val nativeHeight = (fitScale * intrinsicPageSize.height).roundToInt()
            
            val imageWidth = viewport?.width?.roundToInt() ?: nativeWidth
            val imageHeight = viewport?.height?.roundToInt() ?: nativeHeight
            
            val xOffset = viewport?.x?.roundToInt() ?: 0
            val yOffset = viewport?.y?.roundToInt() ?: 0
            
            pageRotationMutex.withLock {
                val originalRotation = PDFKitBridge.getPageRotation(page)
                val totalRotation = addRotations(originalRotation, userPageRotation.rotationAngle)
                // The rotation is set on the page object itself for drawing. The finally below puts the
                // original back, also when drawing throws, so later size queries see the document's
                // own rotation.
                PDFKitBridge.setPageRotation(page, totalRotation)
            
                try {
                    val bitmapRep = PDFKitBridge.createBitmapImageRep(imageWidth, imageHeight)
                    val context = PDFKitBridge.createGraphicsContext(bitmapRep)
                    val cgContext = PDFKitBridge.getCGContext(context)
            
                    // Filled before any transform, so the white covers the whole bitmap whatever
                    // the viewport.
                    PDFKitBridge.fillRectWithWhite(cgContext, imageWidth, imageHeight)
            
                    if (viewport != null) {
                        // Core Graphics counts y from the bottom, so the top offset is turned into
                        // a bottom one. With nativeHeight 200, viewport y 30 and height 40, the
                        // shift is -(200 - 30 - 40) = -130, which brings page rows 30 to 70 from
                        // the top into the bitmap.
                        PDFKitBridge.translateCTM(
                            cgContext,
                            -xOffset.toDouble(),
                            -(nativeHeight.toDouble() - yOffset.toDouble() - imageHeight.toDouble())
                        )
                    }
            
                    // Scaled after the translation, so the offsets above stay in pixels while the
                    // page is drawn at fitScale.
                    PDFKitBridge.scaleCTM(cgContext, fitScale, fitScale)
            
                    PDFKitBridge.drawPageToContext(page, cgContext, kPDFDisplayBoxCropBox)
            
                    // The image rep becomes the result of the lock block, and so of renderToImage.
                    PDFImageNSBitmapImageRepImpl(bitmapRep, pdfPageRendererConfig)
                } finally {
                    PDFKitBridge.setPageRotation(page, originalRotation)
                }
            }
        }
    }
    
    override suspend fun dispose() {
        // Released on Dispatchers.Default, like the rendering calls. Nothing may use pdfDocument
        // afterwards.
        withContext(Dispatchers.Default) {
            PDFKitBridge.releasePDFDocument(pdfDocument)
        }
    }
    
    companion object {
        /**
         * Passed as the display box to both the bounds query and the draw.
         */
        private const val kPDFDisplayBoxCropBox = 1
    }
}
