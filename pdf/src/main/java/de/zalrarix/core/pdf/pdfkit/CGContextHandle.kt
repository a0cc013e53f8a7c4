package de.zalrarix.core.pdf.pdfkit

import java.lang.foreign.MemorySegment

/**
 * Handles for strongly-typed Objective-C object interop.
 *
 * Background:
 * Objective-C objects (NSObject, CGContext, etc.)
 * are represented on the JVM side as raw memory addresses (`MemorySegment`).
 * Without further distinction, all such values look identical to the type system.
 *
 * Mixing up these values — for example passing a `CGContextRef`
 * where an `NSGraphicsContext` is expected — results
 * in runtime crashes with hard-to-debug behavior.
 *
 * Solution:
 * Each ObjC object type gets its own handle.
 * This prevents accidental mix-ups at compile time. `inline class` ensures
 * no heap allocation at runtime.
 */
@JvmInline
// semantically represents a `CGContextRef` (Core Graphics context)
// actually a wrapper around a MemorySegment
value class CGContextHandle(val segment: MemorySegment)
