/*
 * Moves pixel data between PDFImage and AWT BufferedImage, and encodes a BufferedImage to
 * compressed bytes through ImageIO. imageTypeForFormat picks the raster layout, and both
 * image-building functions depend on it: JPEG gets three-byte BGR without alpha, and every other
 * format gets four-byte ABGR. toEncodedBytes passes the lowercased format name and the quality to
 * the private encoder.
 */
package de.zalrarix.core.pdf

import java.awt.Graphics2D
import java.awt.Transparency
import java.awt.image.BufferedImage
import java.awt.image.DataBufferByte
import java.io.ByteArrayOutputStream
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageWriteParam
import javax.imageio.ImageWriter
import javax.imageio.stream.MemoryCacheImageOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun bufferedImageForImageFormat(
    width: Int,
    height: Int,
    pdfImageFormat: PDFImageFormat,
    render: (Graphics2D) -> Unit
): BufferedImage =
    BufferedImage(width, height, imageTypeForFormat(pdfImageFormat)).apply {
        val g2 = graphics as Graphics2D
        // Disposing in finally releases the graphics context even when render throws.
        try {
            render(g2)
        } finally {
            g2.dispose()
        }
    }

/** JPEG has no alpha channel, so it gets a BGR image; all other formats get ABGR. */
fun imageTypeForFormat(pdfImageFormat: PDFImageFormat): Int {
    val noAlpha = pdfImageFormat == PDFImageFormat.JPEG
    return if (noAlpha) BufferedImage.TYPE_3BYTE_BGR else BufferedImage.TYPE_4BYTE_ABGR
}

fun BufferedImage.toEncodedBytes(
    pdfImageFormat: PDFImageFormat,
    imageQuality: Double = 1.0
): ByteArray =
    encodeImageToByteArray(
        image = this,
        format = pdfImageFormat.toString().lowercase(),
        quality = imageQuality.toFloat()
    )

suspend fun PDFImage.toBufferedImage(): BufferedImage =
    withContext(Dispatchers.Default) {
        val imageType = imageTypeForFormat(pdfImageConfig.imageFormat)
        val bufferedImage = BufferedImage(width, height, imageType)
        // Pixels are written straight into the image's backing byte array.
        val pixelReference = (bufferedImage.raster.dataBuffer as DataBufferByte).data
        // The arguments are the red, green, blue and alpha offsets, so in ABGR red comes last (3)
        // and alpha first (0).
        if (imageType == BufferedImage.TYPE_4BYTE_ABGR) {
            // Byte order per pixel: A, B, G, R
            getRawPixelColors(pixelReference, 3, 2, 1, 0)
        } else {
            // Byte order per pixel: B, G, R
            getRawPixelColors(pixelReference, 2, 1, 0, null)
        }
        bufferedImage
    }

private fun encodeImageToByteArray(
    image: BufferedImage,
    format: String,
    quality: Float
): ByteArray {
    // A JPEG has no alpha channel, so any non-opaque image is rejected with
    // IllegalArgumentException.
    require(!(format.equals("jpeg", ignoreCase = true) && image.transparency != Transparency.OPAQUE))

    val writers = ImageIO.getImageWritersByFormatName(format)
    if (!writers.hasNext()) {
        throw IllegalStateException("No writer found for format: $format")
    }
    val writer: ImageWriter = writers.next()

    val byteArrayOutputStream = ByteArrayOutputStream()
    MemoryCacheImageOutputStream(byteArrayOutputStream).use { imageOutputStream ->
        writer.output = imageOutputStream
        val params = writer.defaultWriteParam
        // If the writer cannot compress, quality is ignored and default settings are used.
        if (params.canWriteCompressed()) {
            params.compressionMode = ImageWriteParam.MODE_EXPLICIT
            params.compressionQuality = quality
        }
        writer.write(null, IIOImage(image, null, null), params)
    }
    writer.dispose()
    // The bytes are read only after use has closed the cache stream, because closing is what
    // flushes its data into byteArrayOutputStream.
    return byteArrayOutputStream.toByteArray()
}
