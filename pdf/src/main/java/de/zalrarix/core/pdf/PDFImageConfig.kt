/*
 * Sealed settings giving the format and quality used when encoding an image.
 */
package de.zalrarix.core.pdf

public sealed interface PDFImageConfig {
    public val imageFormat: PDFImageFormat
    public val imageQuality: Double
}
