package de.zalrarix.core.pdf.pdfkit

import java.lang.foreign.MemorySegment

/**
 * This only wraps the address. It neither retains nor releases the ObjC object.
 */
@JvmInline
// semantically represents a `NSGraphicsContextHandle` (ObjC NSGraphicsContext)
// actually a wrapper around a MemorySegment
value class NSGraphicsContextHandle(val segment: MemorySegment)
