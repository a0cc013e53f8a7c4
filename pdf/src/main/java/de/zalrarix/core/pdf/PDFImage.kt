package de.zalrarix.core.pdf

import androidx.compose.ui.graphics.ImageBitmap

/** Interface to abstraction of raw pixel color data, for convenient, uniform access.
 */
public interface PDFImage {

    /** The [PDFImageConfig] of this image */
    public val pdfImageConfig: PDFImageConfig

    /** The underlying image width */
    public val width: Int

    /** The underlying image height */
    public val height: Int

    /** Fills [pixelColors] with the pixel colors of this image,
     *  where RGB(A) components are placed at the given offset indices. */
    public suspend fun getRawPixelColors(
        pixelColors: ByteArray,
        redOffset: Int,
        greenOffset: Int,
        blueOffset: Int,
        alphaOffset: Int? = null,
    ): ByteArray

    /** Returns the underlying image as encoded image [ByteArray]. */
    public suspend fun asEncodedImageBytes(): ByteArray

    /** Returns the underlying image as [ImageBitmap], for use e.g. in Compose apps. */
    public suspend fun asImageBitmap(): ImageBitmap

    /** Disposes resources used by this [PDFImage]. */
    public suspend fun dispose()

}
