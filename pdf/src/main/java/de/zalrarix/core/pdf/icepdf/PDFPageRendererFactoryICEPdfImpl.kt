/*
 * Builds ICEpdf-backed renderers from raw bytes. It checks that the bytes look like a PDF, parses
 * them into a Document on a background dispatcher, and wraps the result with the config.
 */
package de.zalrarix.core.pdf.icepdf

import de.zalrarix.core.files.isPDF
import de.zalrarix.core.pdf.PDFPageRenderer
import de.zalrarix.core.pdf.PDFPageRendererConfig
import de.zalrarix.core.pdf.PDFPageRendererFactory
import java.io.ByteArrayInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.icepdf.core.pobjects.Document

class PDFPageRendererFactoryICEPdfImpl : PDFPageRendererFactory  {

    override val factoryProviderName = "ICEPdf"

    override suspend fun create(pdfBytes: ByteArray, pdfPageRendererConfig: PDFPageRendererConfig): PDFPageRenderer {
        // This check runs before the dispatcher switch, so bad input fails at once with
        // IllegalArgumentException.
        if (!pdfBytes.isPDF())
            throw IllegalArgumentException("Bytes don't seem to contain a valid PDF document.")
        return withContext(Dispatchers.Default) {
            val pdfDocument = Document()
            // use closes the stream once setInputStream returns or throws.
            ByteArrayInputStream(pdfBytes).use {
                pdfDocument.setInputStream(it, null)
            }
            PDFPageRendererImpl(pdfDocument, pdfPageRendererConfig)
        }
    }

}
