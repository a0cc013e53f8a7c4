package de.zalrarix.core.pdf.pdfkit

import java.lang.foreign.MemorySegment

/**
 * At runtime this is usually erased to the plain MemorySegment it wraps.
 */
@JvmInline
// semantically represents a `PDFDocumentHandle` (ObjC PDFDocument)
// actually a wrapper around a MemorySegment
value class PDFDocumentHandle(val segment: MemorySegment)
