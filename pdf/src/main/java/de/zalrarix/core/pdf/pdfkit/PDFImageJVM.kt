/*
 * Extends PDFImage with access to its NSBitmapImageRep handle.
 */
package de.zalrarix.core.pdf.pdfkit

import de.zalrarix.core.pdf.PDFImage

interface PDFImageJVM : PDFImage {
    val bitmapHandle: NSBitmapImageRepHandle
}
