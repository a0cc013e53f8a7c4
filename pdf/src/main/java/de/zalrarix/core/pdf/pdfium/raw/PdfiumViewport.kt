package de.zalrarix.core.pdf.pdfium.raw

/**
 * The part of the rendered page that [PdfiumPage.toPdfiumImage] puts in the bitmap, in pixels.
 */
data class PdfiumViewport(val x: Double, val y: Double, val width: Double, val height: Double)
