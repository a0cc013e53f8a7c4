/*
 * Maps the public viewport onto the raw Pdfium viewport by copying position and size unchanged.
 */
package de.zalrarix.core.pdf.pdfium

import de.zalrarix.core.pdf.PDFViewport
import de.zalrarix.core.pdf.pdfium.raw.PdfiumViewport

internal fun PDFViewport.toPdfiumViewport(): PdfiumViewport {
    // No scaling or unit conversion happens here.
    return PdfiumViewport(
        x = x,
        y = y,
        width = width,
        height = height,
    )
}
