/*
 * Encodings available for an image, chosen through PDFImageConfig.imageFormat.
 */
package de.zalrarix.core.pdf

public enum class PDFImageFormat {
    PNG, JPEG
}
