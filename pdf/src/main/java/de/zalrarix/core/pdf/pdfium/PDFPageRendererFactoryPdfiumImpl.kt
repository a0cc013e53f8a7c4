package de.zalrarix.core.pdf.pdfium

import de.zalrarix.core.files.isPDF
import de.zalrarix.core.pdf.PDFPageRenderer
import de.zalrarix.core.pdf.PDFPageRendererConfig
import de.zalrarix.core.pdf.PDFPageRendererFactory
import de.zalrarix.core.pdf.pdfium.raw.Pdfium

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A factory for PDF page rendering (into images), using Pdfium.
 *
 * @param libsRootDir       The path where the (optional platform specific) shared Pdfium libs and fonts are to be found.
 */
class PDFPageRendererFactoryPdfiumImpl(libsRootDir: String) : PDFPageRendererFactory {

    override val factoryProviderName: String = "Pdfium"

    /**
     * Created once per factory from libsRootDir and shared by every renderer this factory creates.
     */
    private val pdfium = Pdfium(libsRootDir)


    /**
     * Opens a new PDF document for page rendering.
     *
     * @param   pdfBytes The bytes of a pdf document.
     * @param   pdfPageRendererConfig The config object to be used with the [PDFPageRenderer].
     *
     * @throws IllegalArgumentException If the bytes don't look like a PDF document.
     */
    override suspend fun create(pdfBytes: ByteArray, pdfPageRendererConfig: PDFPageRendererConfig): PDFPageRenderer {
        // Rejects bad input on the caller's context before any work is handed to Pdfium.
        require(pdfBytes.isPDF()) { "Bytes don't seem to contain a valid PDF document." }

        return withContext(Dispatchers.Default) {
            // Loading runs on Dispatchers.Default, off the caller's thread.
            PDFPageRendererPdfiumImpl(pdfium.loadDocument(pdfBytes), pdfPageRendererConfig)
        }
    }
}
