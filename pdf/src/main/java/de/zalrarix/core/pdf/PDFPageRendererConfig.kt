/*
 * Renderer settings that default to PNG at quality 0.75; construction throws
 * IllegalArgumentException when the quality lies outside 0.0 to 1.0.
 */
package de.zalrarix.core.pdf

public data class PDFPageRendererConfig(
    override val imageFormat: PDFImageFormat = PDFImageFormat.PNG,
    override val imageQuality: Double = 0.75
) : PDFImageConfig {
    init {
        require(
            value = imageQuality in 0.0..1.0
        )
    }
}
