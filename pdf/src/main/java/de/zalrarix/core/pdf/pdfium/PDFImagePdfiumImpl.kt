package de.zalrarix.core.pdf.pdfium

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asComposeImageBitmap

import androidx.compose.ui.graphics.toComposeImageBitmap
import de.zalrarix.core.pdf.PDFImage
import de.zalrarix.core.pdf.PDFImageConfig
import de.zalrarix.core.pdf.PDFImageJVM
import de.zalrarix.core.pdf.PDFPageRendererConfig
import de.zalrarix.core.pdf.pdfium.raw.PdfiumImage
import de.zalrarix.core.pdf.toBufferedImage
import de.zalrarix.core.pdf.toEncodedBytes

import java.awt.image.BufferedImage
import java.lang.foreign.ValueLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ImageInfo

/**
 * Implementation of the JVM platform specific [PDFImageJVM] [PDFImage] interface bound to the Pdfium implementation
 */
class PDFImagePdfiumImpl(
    private val pdfiumImage: PdfiumImage,
    override val width: Int,
    override val height: Int,
    pdfPageRendererConfig: PDFPageRendererConfig
) : PDFImageJVM {

    override val pdfImageConfig: PDFImageConfig = pdfPageRendererConfig

    /**
     * Disposes: does nothing.
     */
    override suspend fun dispose() {
    }

    /**
     * Grabs the bitmap pixels from the Pdfium object.
     *
     * Copies the BGRA pixel data from the direct memory area of the ffm pdfium API into the given JVM byte array.
     *
     * @param pixelColors The target pixel color [ByteArray] they are copied to and returned
     * @param redOffset The array offset for the red-channel color intensity values, valid range 0...3
     * @param greenOffset The array offset for the green-channel color intensity values, valid range 0...3
     * @param blueOffset The array offset for the blue-channel color intensity values, valid range 0...3
     * @param alphaOffset The array offset for the alpha-channel color intensity values, valid range 0...3, or null for no alpha channel
     *
     * @return The [pixelColors] param, filled with the color intensities of all pixels.
     */
    override suspend fun getRawPixelColors(pixelColors: ByteArray, redOffset: Int, greenOffset: Int, blueOffset: Int, alphaOffset: Int?): ByteArray {
        return withContext(Dispatchers.Default) {
            val noOfPixels = width * height

            val buffer = pdfiumImage.srcBitmap
            val hasAlpha = alphaOffset != null
            val destArrayColorChannels = if (hasAlpha) 4 else 3
            val destArrayMaxChan = destArrayColorChannels - 1
            // Each offset must index a channel inside one destination pixel, so without alpha the
            // valid range shrinks to 0..2.
            require(redOffset in 0..destArrayMaxChan) { }
            require(greenOffset in 0..destArrayMaxChan) { }
            require(blueOffset in 0..destArrayMaxChan) { }
            if (hasAlpha) require(alphaOffset in 0..destArrayMaxChan) { }

            // The target array must be sized exactly. For example, a 100x50 image with alpha needs
            // 100*50*4 = 20000 bytes, and without alpha it needs 15000.
            require(pixelColors.size == noOfPixels * destArrayColorChannels)

            for (pixel in 0..<noOfPixels) {
                // Pdfium's source bitmap always holds 4 bytes per pixel in B, G, R, A order. The
                // destination's channel count and offsets are independent of this layout.
                val sBasePos = pixel * 4        //source bitmap offset
                val dBasePos = pixel * destArrayColorChannels

                pixelColors[dBasePos + blueOffset] = buffer.get(ValueLayout.JAVA_BYTE, sBasePos.toLong())
                pixelColors[dBasePos + greenOffset] = buffer.get(ValueLayout.JAVA_BYTE, sBasePos.toLong() + 1)
                pixelColors[dBasePos + redOffset] = buffer.get(ValueLayout.JAVA_BYTE, sBasePos.toLong() + 2)
                if (hasAlpha)
                    pixelColors[dBasePos + alphaOffset] = buffer.get(ValueLayout.JAVA_BYTE, sBasePos.toLong() + 3)
            }

            pixelColors
        }
    }

    override suspend fun asEncodedImageBytes(): ByteArray = withContext(Dispatchers.Default) {
        asBufferedImage().toEncodedBytes(pdfImageConfig.imageFormat, pdfImageConfig.imageQuality)
    }

    override suspend fun asImageBitmap(): ImageBitmap = withContext(Dispatchers.Default) {
        asBufferedImage().toComposeImageBitmap()
    }

    override suspend fun asBufferedImage(): BufferedImage = withContext(Dispatchers.Default) {
        this@PDFImagePdfiumImpl.toBufferedImage()
    }

    /**
     * Experimental: builds a Skia bitmap directly from the BGRA pixel data.
     */
    suspend fun asSkiaBitmap(): Bitmap = withContext(Dispatchers.Default) {
        val imageInfo = ImageInfo.makeS32(
            width,
            height,
            ColorAlphaType.UNPREMUL
        )
        val rowBytes = imageInfo.minRowBytes
        // The copied buffer has no row padding, so installPixels only gets a correct stride if S32
        // rows are exactly 4 bytes per pixel. For example, width 100 gives 400.
        check(rowBytes == 4 * width)

        Bitmap().apply {
            // Offsets 2, 1, 0, 3 keep the source byte order B, G, R, A unchanged. The data is
            // passed as unpremultiplied, as declared in imageInfo.
            installPixels(imageInfo, getRawPixelColors(ByteArray(rowBytes * imageInfo.height), 2, 1, 0, 3), rowBytes)
        }
    }

    /**
     * Experimental: converts the Skia bitmap into a Compose [ImageBitmap].
     */
    suspend fun asComposeImageBitmap(): ImageBitmap = withContext(Dispatchers.Default) {
        asSkiaBitmap().asComposeImageBitmap()
    }
}
