/*
 * One binding instance, shared by all pdfium wrapper classes in this package.
 */
package de.zalrarix.core.pdf.pdfium.raw

import de.zalrarix.core.pdf.pdfium.PdfiumFactory

internal val pdfium = PdfiumFactory.create()
