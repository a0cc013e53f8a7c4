package de.zalrarix.core.pdf.pdfkit

import java.lang.foreign.MemorySegment

/**
 * This is a distinct type, so passing it where another handle is expected fails to compile.
 */
@JvmInline
// semantically represents a `NSBitmapImageRepHandle` (ObjC NSBitmapImageRep)
// actually a wrapper around a MemorySegment
value class NSBitmapImageRepHandle(val segment: MemorySegment)
