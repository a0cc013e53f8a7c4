package de.zalrarix.core.pdf

/**
 * Builds renderers for one rendering backend. create suspends, so it must be called from a
 * coroutine.
 */
interface PDFPageRendererFactory {
    /** The name of the rendering implementation provider, e.g. "ICEPdf" */
    val factoryProviderName: String

    /**
     * Creates a renderer for a PDF document given by the PDF's content.
     *
     * @param pdfBytes the byte array of the document.
     */
    suspend fun create(pdfBytes: ByteArray, pdfPageRendererConfig: PDFPageRendererConfig): PDFPageRenderer

}
