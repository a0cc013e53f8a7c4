package de.zalrarix.core.pdf.windatapdf

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import de.zalrarix.core.pdf.PDFImage
import de.zalrarix.core.pdf.PDFImageConfig
import de.zalrarix.core.pdf.PDFImageFormat
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageWriteParam
import org.jetbrains.skia.Image

/**
 * [PDFImage] implementation for the Windows.Data.Pdf / WinRT back-ends.
 *
 * Carries the already-rendered **PNG** bytes.
 *
 * Pixel access uses `java.awt` / `javax.imageio` (no Skiko dependency):
 * - [getRawPixelColors] decodes the PNG via `javax.imageio` → `BufferedImage`
 *   → `getRGB` → interleaved bytes at the requested channel offsets.  The decoded
 *   `BufferedImage` is cached for efficient repeated access.
 * - [asEncodedImageBytes] in JPEG mode re-encodes via `javax.imageio.ImageWriter`
 *   with the configured quality setting.  In PNG mode it returns the pre-rendered
 *   bytes directly (no re-encode needed).
 */
internal class PDFImageImpl(
    override val pdfImageConfig: PDFImageConfig,
    override val width: Int,
    override val height: Int,
    private val pngBytes: ByteArray
) : PDFImage {

    private var disposed = false
    private var decodedImage: BufferedImage? = null

    override suspend fun asEncodedImageBytes(): ByteArray {
        checkNotDisposed()
        return when (pdfImageConfig.imageFormat) {
            // Returns the stored array itself, not a copy, so callers share the rendered bytes
            // with this image.
            PDFImageFormat.PNG -> pngBytes
            PDFImageFormat.JPEG -> encodeAsJpeg()
        }
    }

    /**
     * Converts the rendered PNG bytes to a Compose [ImageBitmap] via
     * `org.jetbrains.skia.Image`.  Skia Image here is an interchange type only —
     * the page itself is rendered via WinDataPdf / WinRT, not via Skia.
     */
    override suspend fun asImageBitmap(): ImageBitmap {
        checkNotDisposed()
        return Image.makeFromEncoded(pngBytes).toComposeImageBitmap()
    }

    override suspend fun getRawPixelColors(
        pixelColors: ByteArray,
        redOffset: Int,
        greenOffset: Int,
        blueOffset: Int,
        alphaOffset: Int?
    ): ByteArray {
        checkNotDisposed()
        val strideOut = if (alphaOffset != null) 4 else 3
        val pixelCount = width * height
        // The buffer must match the image exactly. For example, 100x50 pixels with alpha needs
        // 100*50*4 = 20000 bytes, and without alpha it needs 15000 bytes. Each offset is added to
        // a pixel's start index, so offsets should stay below that stride.
        require(pixelColors.size == strideOut * pixelCount) {
            "pixelColors buffer size ${pixelColors.size} does not match expected " +
                    "${strideOut * pixelCount} bytes (${width}x${height} pixels, $strideOut bytes/pixel)."
        }
        // The decode is shared with encodeAsJpeg and done at most once until dispose clears it.
        val image = decodedImage ?: decodePng().also { decodedImage = it }
        // This returns row-major ARGB ints with a scan size of width, so pixel (x, y) is at
        // y*width + x.
        val rgb = image.getRGB(0, 0, width, height, null, 0, width)
        var outIdx = 0
        for (argb in rgb) {
            // `ushr` keeps the sign bit from leaking into alpha. For example, 0x80FF2000 gives
            // a=128, r=255, g=32, b=0.
            val a = (argb ushr 24) and 0xFF
            val r = (argb ushr 16) and 0xFF
            val g = (argb ushr 8)  and 0xFF
            val b =  argb          and 0xFF
            // `toByte` keeps the low 8 bits, so 255 is stored as -1.
            pixelColors[outIdx + redOffset]   = r.toByte()
            pixelColors[outIdx + greenOffset] = g.toByte()
            pixelColors[outIdx + blueOffset]  = b.toByte()
            if (alphaOffset != null) {
                pixelColors[outIdx + alphaOffset] = a.toByte()
            }
            outIdx += strideOut
        }
        return pixelColors
    }

    override suspend fun dispose() {
        // After this, every accessor throws IllegalStateException. Calling dispose again is
        // harmless.
        disposed = true
        decodedImage = null
    }

    private fun checkNotDisposed() {
        check(!disposed) {
            "PDFImageImpl has already been disposed."
        }
    }

    private fun decodePng(): BufferedImage {
        val image = ImageIO.read(ByteArrayInputStream(pngBytes))
            ?: error(
                "javax.imageio could not decode the PNG data " +
                        "(image size reported as ${width}x${height} pixels)."
            )
        // Other PNG layouts, such as palette, grey or RGB, are redrawn into a width x height ARGB
        // buffer. This means the cached image always carries alpha and has the reported size.
        if (image.type == BufferedImage.TYPE_INT_ARGB) return image
        val argb = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        val g2 = argb.createGraphics()
        g2.drawImage(image, 0, 0, null)
        g2.dispose()
        return argb
    }

    private fun encodeAsJpeg(): ByteArray {
        val source = decodedImage ?: decodePng().also { decodedImage = it }
        // JPEG has no alpha: flatten onto a white background first
        val rgb = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g2 = rgb.createGraphics()
        // A TYPE_INT_RGB buffer starts out black. Filling it white first makes transparent pixels
        // white.
        g2.color = Color.WHITE
        g2.fillRect(0, 0, width, height)
        g2.drawImage(source, 0, 0, null)
        g2.dispose()

        val writers = ImageIO.getImageWritersByFormatName("jpeg")
        check(writers.hasNext()) {
            "No JPEG ImageWriter found — this should not happen on a standard JDK installation."
        }
        val writer = writers.next()
        return ByteArrayOutputStream().use { baos ->
            ImageIO.createImageOutputStream(baos).use { ios ->
                writer.output = ios
                val param = writer.defaultWriteParam
                // `setCompressionQuality` throws IllegalStateException unless the mode is
                // MODE_EXPLICIT. ImageWriteParam expects quality in 0.0 to 1.0.
                param.compressionMode = ImageWriteParam.MODE_EXPLICIT
                param.compressionQuality = pdfImageConfig.imageQuality.toFloat()
                writer.write(null, IIOImage(rgb, null, null), param)
            }
            writer.dispose()
            baos.toByteArray()
        }
    }
}
