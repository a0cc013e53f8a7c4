package de.zalrarix.core.pdf.pdfkit

/**
 * A Core Graphics rectangle, as [CGRectLayout] reads and writes it.
 */
data class CGRect(val x: Double, val y: Double, val width: Double, val height: Double)
