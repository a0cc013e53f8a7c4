/*
 * Turns raw PDF bytes into a page renderer: the bytes are checked, parsed by PDFBox away from the
 * caller's thread, then wrapped with the config.
 */
package de.zalrarix.core.pdf.pdfbox

import de.zalrarix.core.files.isPDF
import de.zalrarix.core.pdf.PDFPageRenderer
import de.zalrarix.core.pdf.PDFPageRendererConfig
import de.zalrarix.core.pdf.PDFPageRendererFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.pdfbox.Loader

class PDFPageRendererFactoryPDFBoxImpl: PDFPageRendererFactory
{
    override val factoryProviderName: String
        get() = "PDFBox"

    @Throws(IllegalArgumentException::class)
    override suspend fun create(pdfBytes: ByteArray, pdfPageRendererConfig: PDFPageRendererConfig): PDFPageRenderer
    {
        // Throws IllegalArgumentException before any parsing when isPDF rejects the bytes.
        require(pdfBytes.isPDF()) { "Bytes don't seem to contain a valid PDF document." }
        return withContext(Dispatchers.Default) {
            // Parsing runs on Dispatchers.Default, so the suspending caller's thread is not
            // blocked.
            val pdfDocument = Loader.loadPDF(pdfBytes)
            PDFPageRendererImpl(pdfDocument, pdfPageRendererConfig)
        }
    }
}
