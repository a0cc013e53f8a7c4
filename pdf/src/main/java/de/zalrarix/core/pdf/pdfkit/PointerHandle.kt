/*
 * Gives a foreign MemorySegment address its own Kotlin type, compiled to the bare segment wherever
 * it isn't boxed.
 */
package de.zalrarix.core.pdf.pdfkit

import java.lang.foreign.MemorySegment

@JvmInline
internal value class PointerHandle(
    val address: MemorySegment
)
