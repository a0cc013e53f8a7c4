/*
 * Sealed contract for a page renderer that reports the page count, gives intrinsic or fitted page
 * sizes under an optional rotation, and renders a page fitted to a size, optionally restricted to
 * a viewport. Rotation defaults to ROT_0, and sizes and images are returned as nullable values.
 */
package de.zalrarix.core.pdf

public sealed interface PDFPageRenderer {

    public suspend fun dispose(): Unit

    public val numberOfPages: Int

    public suspend fun intrinsicPageSize(
        pageIndex: Int,
        userPageRotation: PDFPageRotation = PDFPageRotation.ROT_0,
    ): PDFSize?

    public suspend fun fittedPageSize(
        pageIndex: Int,
        fitSize: PDFSize,
        userPageRotation: PDFPageRotation = PDFPageRotation.ROT_0
    ): PDFSize?

    public suspend fun renderToImage(
        pageIndex: Int,
        fitSize: PDFSize,
        userPageRotation: PDFPageRotation = PDFPageRotation.ROT_0,
        viewport: PDFViewport? = null
    ): PDFImage?
}
