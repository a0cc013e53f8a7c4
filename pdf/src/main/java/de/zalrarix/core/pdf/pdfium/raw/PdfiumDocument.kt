/*
 * Wraps a native pdfium document handle. Page count and page loading go through the shared
 * binding, and `close` releases the handle.
 */
package de.zalrarix.core.pdf.pdfium.raw

import java.lang.foreign.MemorySegment

class PdfiumDocument(private val doc: MemorySegment) : AutoCloseable {

    val numberOfPages: Int
        get() = pdfium.FPDF_GetPageCount(doc)

    fun getPage(pageIndex: Int): PdfiumPage {
        val segment = pdfium.FPDF_LoadPage(doc, pageIndex)
        return PdfiumPage(segment)
    }

    override fun close() {
        pdfium.FPDF_CloseDocument(doc)
    }
}
