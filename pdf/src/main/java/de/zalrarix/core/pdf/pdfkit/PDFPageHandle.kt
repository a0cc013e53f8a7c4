package de.zalrarix.core.pdf.pdfkit

import java.lang.foreign.MemorySegment

/** Type-safe wrapper around FFM memory segment representing a PDF page handle. */
@JvmInline
value class PDFPageHandle(val segment: MemorySegment)
