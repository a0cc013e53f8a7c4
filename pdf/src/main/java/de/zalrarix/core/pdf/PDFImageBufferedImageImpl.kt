/*
 * Wraps an already rendered BufferedImage as a PDFImageJVM and converts it on request into
 * interleaved byte pixels, encoded bytes or a Compose ImageBitmap. The renderer config is kept
 * only as its PDFImageConfig, which supplies format and quality when encoding. Each conversion
 * runs on Dispatchers.Default and reads the same image without changing it, and dispose does
 * nothing, so the methods have no required call order.
 */
package de.zalrarix.core.pdf

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import java.awt.image.BufferedImage
import java.awt.image.DataBufferByte
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PDFImageBufferedImageImpl(
    internal val bufferedImage: BufferedImage,
    pdfPageRendererConfig: PDFPageRendererConfig
) : PDFImageJVM {

    /**
     * Stored under the PDFImageConfig type, so only format and quality are visible, and
     * asEncodedImageBytes is the one place that reads them.
     */
    override val pdfImageConfig: PDFImageConfig = pdfPageRendererConfig

    override val width = bufferedImage.width

    override val height = bufferedImage.height

    override suspend fun asBufferedImage() = bufferedImage

    // Copies the pixels into pixelColors, placing each channel at the given offset within a pixel.
    override suspend fun getRawPixelColors(
        pixelColors : ByteArray,
        redOffset: Int,
        greenOffset: Int,
        blueOffset: Int,
        alphaOffset: Int?
    ) = withContext(Dispatchers.Default) {
        // The output stride is four bytes per pixel with alpha and three without, so every offset
        // must fall inside one pixel; with alphaOffset null the allowed range is 0..2.
        val maxOffset = if (alphaOffset != null) 3 else 2
        require(
            value = redOffset in 0..maxOffset,
            lazyMessage = { "redOffset must be in [0..$maxOffset], but was $redOffset." }
        )
        require(
            value = greenOffset in 0..maxOffset,
            lazyMessage = { "greenOffset must be in [0..$maxOffset], but was $greenOffset." }
        )
        require(
            value = blueOffset in 0..maxOffset,
            lazyMessage = { "blueOffset must be in [0..$maxOffset], but was $blueOffset." }
        )
        if (alphaOffset != null) {
            require(
                value = alphaOffset in 0..maxOffset,
                lazyMessage = { "alphaOffset must be in [0..$maxOffset], but was $alphaOffset." }
            )
        }
        // Together these four checks force all offsets to differ; when alphaOffset is null,
        // comparing an Int to it is always true, so only the three colour offsets must differ,
        // e.g. blue=0, green=1, red=2.
        require(
            value = redOffset != greenOffset && redOffset != blueOffset && redOffset != alphaOffset,
            lazyMessage = { "Conflicting offsets detected." }
        )
        require(
            value = greenOffset != redOffset && greenOffset != blueOffset && greenOffset != alphaOffset,
            lazyMessage = { "Conflicting offsets detected." }
        )
        require(
            value = blueOffset != greenOffset && blueOffset != redOffset && blueOffset != alphaOffset,
            lazyMessage = { "Conflicting offsets detected." }
        )
        require(
            value = alphaOffset != greenOffset && alphaOffset != blueOffset && alphaOffset != redOffset,
            lazyMessage = { "Conflicting offsets detected." }
        )

        val raster = bufferedImage.raster
        // Only byte-backed rasters can be read directly; any other buffer fails here, before the
        // type is checked.
        val rawSource = (raster.dataBuffer as? DataBufferByte)?.data
            ?: error("BufferedImage type must be TYPE_3BYTE_BGR or TYPE_4BYTE_ABGR.")

        val width = bufferedImage.width
        val height = bufferedImage.height
        // pixelColors needs at least numPixels times the stride bytes, or the writes below throw
        // IndexOutOfBoundsException.
        val numPixels = width * height

        // Written as alpha when the source has no alpha channel, so those pixels come out fully
        // opaque.
        val opaqueByte: Byte = (255).toByte()

        when (bufferedImage.type) {
            BufferedImage.TYPE_3BYTE_BGR -> {
                for (i in 0 until numPixels) {
                    // Source pixels are blue, green, red at stride 3; e.g. pixel 2 with alpha
                    // requested reads from index 6 and writes from index 8.
                    val srcIdx = i * 3
                    val destIdx = i * (if (alphaOffset != null) 4 else 3)

                    if (alphaOffset != null) {
                        pixelColors[destIdx + alphaOffset] = opaqueByte
                    }

                    pixelColors[destIdx + blueOffset] = rawSource[srcIdx]
                    pixelColors[destIdx + greenOffset] = rawSource[srcIdx + 1]
                    pixelColors[destIdx + redOffset] = rawSource[srcIdx + 2]
                }
            }

            BufferedImage.TYPE_4BYTE_ABGR -> {
                for (i in 0 until numPixels) {
                    // Source pixels are alpha, blue, green, red at stride 4; the alpha byte is
                    // dropped when alphaOffset is null.
                    val srcIdx = i * 4
                    val destIdx = i * (if (alphaOffset != null) 4 else 3)

                    if (alphaOffset != null) {
                        pixelColors[destIdx + alphaOffset] = rawSource[srcIdx]
                    }

                    pixelColors[destIdx + blueOffset] = rawSource[srcIdx + 1]
                    pixelColors[destIdx + greenOffset] = rawSource[srcIdx + 2]
                    pixelColors[destIdx + redOffset] = rawSource[srcIdx + 3]
                }
            }

            else -> error(
                message = "Format ${bufferedImage.type} is not supported."
            )
        }

        // Returns the caller's array, now filled, rather than a new one.
        pixelColors
    }

    /**
     * Encoding runs off the caller's thread, using the format and quality from the renderer
     * config.
     */
    override suspend fun asEncodedImageBytes(): ByteArray = withContext(Dispatchers.Default) {
        asBufferedImage().toEncodedBytes(
            pdfImageFormat = pdfImageConfig.imageFormat,
            imageQuality = pdfImageConfig.imageQuality
        )
    }

    override suspend fun asImageBitmap(): ImageBitmap = withContext(Dispatchers.Default) {
        bufferedImage.toComposeImageBitmap()
    }

    /**
     * No resources are held beyond the BufferedImage, so there is nothing to release.
     */
    override suspend fun dispose() = Unit
}
