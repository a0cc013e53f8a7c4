/*
 * Renders pages of an ICEpdf document to buffered images. intrinsicPageSize derives a page's size
 * in points from its crop box and its combined rotation. renderToBufferedImage uses that size to
 * fit the page into the requested box, sizes the image to the page or to a viewport, and lets
 * ICEpdf paint into it. Rotation reaches ICEpdf only as a paint argument, so no page state is
 * changed and no lock is taken.
 */
package de.zalrarix.core.pdf.icepdf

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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.icepdf.core.pobjects.Document
import org.icepdf.core.pobjects.Page
import org.icepdf.core.util.GraphicsRenderingHints
import kotlin.math.roundToInt

internal class PDFPageRendererImpl(
  private val pdfDocument: Document,
  private val pdfPageRendererConfig: PDFPageRendererConfig,
) : PDFPageRendererCore() {

  override val numberOfPages: Int
    get() = pdfDocument.numberOfPages

  override suspend fun intrinsicPageSize(
    pageIndex: Int,
    userPageRotation: PDFPageRotation,
  ): PDFSize {
    // On an empty document the range is 0..-1, so every index fails with the IllegalStateException
    // from error.
    val maxPageIndex = numberOfPages - 1
    if (pageIndex !in 0..maxPageIndex) {
      error("The page index $pageIndex is out of range [0 .. $maxPageIndex].")
    }
    return withContext(Dispatchers.Default) {
      val page = pdfDocument.pageTree.getPage(pageIndex)
      val bBox = page.getPageBoundary(Page.BOUNDARY_CROPBOX)
      // The page's own rotation enters negated and normalized before the user rotation is added.
      // renderedSize then gets the crop box width and height together with that total.
      addRotations(
        rotA = normalizeRotation(-page.pageRotation.toInt()),
        rotB = userPageRotation.rotationAngle,
      ).let { rotationAngle ->
        renderedSize(
          originalWidth = bBox.width.toDouble(),
          originalHeight = bBox.height.toDouble(),
          totalRotation = rotationAngle,
        )
      }
    }
  }

  override suspend fun renderToImage(
    pageIndex: Int,
    fitSize: PDFSize,
    userPageRotation: PDFPageRotation,
    viewport: PDFViewport?,
  ): PDFImage {
    val bufferedImage = renderToBufferedImage(
      pageIndex = pageIndex,
      fitSize = fitSize,
      userPageRotation = userPageRotation,
      viewport = viewport,
    )
    return PDFImageBufferedImageImpl(
      bufferedImage = bufferedImage,
      pdfPageRendererConfig = pdfPageRendererConfig,
    )
  }

  private suspend fun renderToBufferedImage(
    pageIndex: Int,
    fitSize: PDFSize,
    userPageRotation: PDFPageRotation,
    viewport: PDFViewport?,
  ): BufferedImage {
    // The same range check as in intrinsicPageSize, repeated so that a bad index fails before any
    // rendering work starts.
    val maxPageIndex = numberOfPages - 1
    if (pageIndex !in 0..maxPageIndex) {
      error("The page index $pageIndex is out of range [0 .. $maxPageIndex].")
    }
    return withContext(Dispatchers.Default) {
      val intrinsicPageSize = intrinsicPageSize(
        pageIndex = pageIndex,
        userPageRotation = userPageRotation,
      )
      val fitScale = fitScale(
        docWidth = intrinsicPageSize.width,
        docHeight = intrinsicPageSize.height,
        fitWidth = fitSize.width,
        fitHeight = fitSize.height,
      )
      // This is the page size at the fitted scale, rounded to whole pixels. A viewport replaces
      // this image size and shifts the origin instead.
      val nativeWidth = (fitScale * intrinsicPageSize.width).roundToInt()
      val nativeHeight = (fitScale * intrinsicPageSize.height).roundToInt()
      val imageWidth = viewport?.width?.roundToInt() ?: nativeWidth
      val imageHeight = viewport?.height?.roundToInt() ?: nativeHeight
      val xOffset = viewport?.x?.roundToInt() ?: 0
      val yOffset = viewport?.y?.roundToInt() ?: 0

      bufferedImageForImageFormat(
        width = imageWidth,
        height = imageHeight,
        pdfImageFormat = pdfPageRendererConfig.imageFormat,
      ) { graphics2D ->
        graphics2D.background = Color.white
        // For example, viewport (80, 30, 40, 40) gives a 40 x 40 image translated by (-80, -30),
        // so image pixel (0, 0) shows fitted-page pixel (80, 30).
        if (viewport != null) {
          // Shift the drawing so the viewport's top-left corner lands at the image origin.
          graphics2D.translate(-xOffset, -yOffset)
        }
        val page = pdfDocument.pageTree.getPage(pageIndex)
        // init loads the page before paint draws it.
        page.init()
        // Only the user rotation is passed here, negated and normalized, and fitScale is the
        // scale. The translation above is in pixels because it was set before this scale.
        page.paint(
          graphics2D,
          GraphicsRenderingHints.SCREEN,
          Page.BOUNDARY_CROPBOX,
          normalizeRotation(-userPageRotation.rotationAngle).toFloat(),
          fitScale.toFloat(),
        )
      }
    }
  }

  /**
   * Every other method reads pdfDocument, so none of them should be called after this.
   */
  override suspend fun dispose() {
    pdfDocument.dispose()
  }
}
