package de.zalrarix.core.pdf

/**
 * The part of the fitted page to render: its top-left corner and size, in pixels.
 */
data class PDFViewport(val x: Double, val y: Double, val width: Double, val height: Double)
