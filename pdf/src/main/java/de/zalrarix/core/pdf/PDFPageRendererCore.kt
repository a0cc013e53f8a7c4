/*
 * Holds the rotation arithmetic and fit-to-box scaling shared by page renderers. fittedPageSize
 * gets a page's size from intrinsicPageSize, picks one uniform scale with fitScale, and multiplies
 * both sides by that scale.
 */
package de.zalrarix.core.pdf

import kotlin.math.min

abstract class PDFPageRendererCore : PDFPageRenderer {

    protected fun addRotations(rotA: Int, rotB: Int): Int =
        normalizeRotation(rotA + rotB)

    /**
     * Wraps any angle into the range 0 to 359, so -90 becomes 270 and 450 becomes 90.
     */
    protected fun normalizeRotation(rotation: Int): Int {
        var rot = rotation
        while (rot >= 360) {
            rot -= 360
        }
        while (rot < 0) {
            rot += 360
        }
        return rot
    }

    /** Swaps width and height unless the total rotation is 0 or 180 degrees. */
    protected fun renderedSize(
        originalWidth: Double,
        originalHeight: Double,
        totalRotation: Int
    ): PDFSize =
        (totalRotation == 0 || totalRotation == 180).let { keepsOrientation ->
            PDFSize(
                width  = if (keepsOrientation) originalWidth else originalHeight,
                height = if (keepsOrientation) originalHeight else originalWidth
            )
        }

    /**
     * Taking the smaller ratio keeps the page inside both limits. For example, 600x800 fitted into
     * 300x300 gives min(0.5, 0.375) = 0.375, so the result is 225x300.
     */
    protected fun fitScale(
        docWidth: Double,
        docHeight: Double,
        fitWidth: Double,
        fitHeight: Double
    ): Double =
        min(fitWidth / docWidth, fitHeight / docHeight)

    override suspend fun fittedPageSize(
        pageIndex: Int,
        fitSize: PDFSize,
        userPageRotation: PDFPageRotation
    ): PDFSize =
        with(intrinsicPageSize(pageIndex, userPageRotation)!!) {
            val scale: Double = fitScale(width, height, fitSize.width, fitSize.height)
            fittedPageSize(this, scale)
        }

    private fun fittedPageSize(
        intrinsicPageSize: PDFSize,
        fitScale: Double
    ): PDFSize =
        PDFSize(
            width = intrinsicPageSize.width * fitScale,
            height = intrinsicPageSize.height * fitScale
        )

}
