package de.zalrarix.core.pdf.pdfkit

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap

import de.zalrarix.core.pdf.PDFImageConfig
import de.zalrarix.core.pdf.PDFImageFormat
import de.zalrarix.core.pdf.PDFPageRendererConfig

import java.lang.foreign.ValueLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.jetbrains.skia.Image

/**
 * Implementation of [PDFImageJVM] wrapping an NSBitmapImageRep from PDFKit.
 *
 * Provides methods for format conversion and raw pixel access.
 */
class PDFImageNSBitmapImageRepImpl(
  private val bitmapRep: NSBitmapImageRepHandle,
  pdfPageRendererConfig: PDFPageRendererConfig,
) : PDFImageJVM {

  override val pdfImageConfig: PDFImageConfig = pdfPageRendererConfig

  override val width: Int = PDFKitBridge.getBitmapWidth(bitmapRep)

  override val height: Int = PDFKitBridge.getBitmapHeight(bitmapRep)

  override val bitmapHandle: NSBitmapImageRepHandle = bitmapRep

  override suspend fun getRawPixelColors(
    pixelColors: ByteArray,
    redOffset: Int,
    greenOffset: Int,
    blueOffset: Int,
    alphaOffset: Int?,
  ): ByteArray = withContext(Dispatchers.Default) {
    val bytesPerPixel = PDFKitBridge.getBytesPerPixel(bitmapRep)
    val bytesPerRow = PDFKitBridge.getBytesPerRow(bitmapRep)

    val dataPtr = PDFKitBridge.getBitmapData(bitmapRep)
    // Rows can be padded, so the buffer spans bytesPerRow * height and not
    // width * bytesPerPixel * height. Reads stay inside this reinterpreted range.
    val totalSize = bytesPerRow * height
    val dataSegment = dataPtr.reinterpret(totalSize.toLong())

    for (y in 0 until height) {
      // Uses the native stride, so padding bytes at the end of each row are skipped. For example,
      // width 100 at 4 bytes per pixel with bytesPerRow=416 skips 16 bytes per row.
      val rowOffset = y * bytesPerRow
      for (x in 0 until width) {
        val pixelOffset = rowOffset + x * bytesPerPixel
        // The output is packed without padding, at 4 bytes per pixel with alpha or 3 without.
        // pixelColors must hold width * height times that: 100x50 with alpha needs 20000 bytes.
        val baseIndex = (y * width + x) * (if (alphaOffset != null) 4 else 3)

        // Assuming standard format where first 3 bytes are color, 4th is alpha if present
        pixelColors[baseIndex + redOffset] = dataSegment.get(ValueLayout.JAVA_BYTE, pixelOffset.toLong())
        pixelColors[baseIndex + greenOffset] = dataSegment.get(ValueLayout.JAVA_BYTE, (pixelOffset + 1).toLong())
        pixelColors[baseIndex + blueOffset] = dataSegment.get(ValueLayout.JAVA_BYTE, (pixelOffset + 2).toLong())

        if (alphaOffset != null) {
          pixelColors[baseIndex + alphaOffset] = dataSegment.get(ValueLayout.JAVA_BYTE, (pixelOffset + 3).toLong())
        }
      }
    }

    pixelColors
  }

  override suspend fun asEncodedImageBytes(): ByteArray = withContext(Dispatchers.Default) {
    // Image type codes passed to PDFKitBridge.getImageRepresentation: 4 = PNG, 3 = JPEG
    val imageType = when (pdfImageConfig.imageFormat) {
      PDFImageFormat.PNG -> 4
      PDFImageFormat.JPEG -> 3
    }

    PDFKitBridge.getImageRepresentation(bitmapRep, imageType)
  }

  /**
   * Always goes through PNG whatever imageFormat says, so the decoded bitmap never carries JPEG
   * loss.
   */
  override suspend fun asImageBitmap(): ImageBitmap = withContext(Dispatchers.Default) {
    // Convert to PNG bytes first, then use Skia to decode
    val pngBytes = PDFKitBridge.getImageRepresentation(
      bitmapRep,
      4
    )

    Image.makeFromEncoded(pngBytes)
      .toComposeImageBitmap()
  }

  /**
   * Releases the bitmap rep and its pixel buffer; the image may not be used afterwards.
   */
  override suspend fun dispose() {
    PDFKitBridge.releaseBitmapImageRep(bitmapRep)
  }
}
