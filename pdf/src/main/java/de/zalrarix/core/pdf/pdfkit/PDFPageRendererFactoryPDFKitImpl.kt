package de.zalrarix.core.pdf.pdfkit

import de.zalrarix.core.files.isPDF
import de.zalrarix.core.pdf.PDFPageRenderer
import de.zalrarix.core.pdf.PDFPageRendererConfig
import de.zalrarix.core.pdf.PDFPageRendererFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Factory implementation for creating PDF page renderer instances on macOS.
 *
 * This factory creates [PDFPageRenderer] instances backed by Apple's PDFKit framework.
 */
class PDFPageRendererFactoryPDFKitImpl : PDFPageRendererFactory {

  /**
   * Companion object containing platform availability check for PDFKit.
   */
  companion object {
    /**
     * Checks if PDFKit support is available on the current platform.
     *
     * This factory only supports Apple operating systems where PDFKit is available.
     *
     * @return true if the "os.name" system property contains "mac".
     */
    fun isSupported(): Boolean = System.getProperty("os.name").lowercase().contains("mac")
  }

  /**
   * The name includes the bridge architecture, so renderers from different native builds can be
   * told apart.
   */
  override val factoryProviderName: String = "PDFKit-JVM-FFI-${PDFKitBridge.getArchitecture()}"

  /**
   * Creates a new PDF page renderer instance with PDFKit backend.
   *
   * This method loads the PDF from the provided byte array using PDFKit's PDFDocument API
   * via FFI bindings, applies the [pdfPageRendererConfig] settings,
   * and returns a [PDFPageRenderer].
   *
   * The PDFDocument initialization is performed on Dispatchers.Default.
   *
   * @param pdfBytes The raw byte array containing the PDF document data.
   * @param pdfPageRendererConfig Configuration settings.
   * @return A [PDFPageRenderer] wrapping PDFKit's PDFDocument.
   * @throws IllegalArgumentException if the provided bytes are not a valid PDF document.
   */
  override suspend fun create(
    pdfBytes: ByteArray,
    pdfPageRendererConfig: PDFPageRendererConfig,
  ): PDFPageRenderer {
    // Checked before switching dispatcher, so bytes that are not a PDF fail with
    // IllegalArgumentException on the caller's coroutine. They never reach PDFKit.
    require(pdfBytes.isPDF()) {
      "Bytes don't seem to contain a valid PDF document."
    }

    // Document parsing goes through the native bridge on Dispatchers.Default, off the caller's
    // thread. The renderer takes over the returned document.
    return withContext(Dispatchers.Default) {
      val pdfDocument = PDFKitBridge.createPDFDocument(pdfBytes)
      PDFPageRendererImpl(
        pdfDocument,
        pdfPageRendererConfig,
      )
    }
  }
}
