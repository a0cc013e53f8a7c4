package de.zalrarix.core.pdf.pdfkit

import java.lang.foreign.MemoryLayout
import java.lang.foreign.MemorySegment
import java.lang.foreign.ValueLayout

/**
 * Helper to correctly interpret and build CGRect structs.
 *
 * CGRect on macOS is defined as:
 * ```
 * struct CGRect {
 *     double x;      // offset 0
 *     double y;      // offset 8
 *     double width;  // offset 16
 *     double height; // offset 24
 * }
 * ```
 *
 * This layout is used when passing CGRect as **pointer**, e.g.:
 * ```
 * MemorySegment rectSeg = arena.allocate(CGRectLayout.layout);
 * ```
 *
 * This makes it possible to:
 * - allocate CGRect in Kotlin-managed memory,
 * - fill fields explicitly,
 * - and safely extract values again from a returned `MemorySegment`.
 */
internal object CGRectLayout {
    // struct layout of CGRect
    val layout = MemoryLayout.structLayout(
        ValueLayout.JAVA_DOUBLE.withName("x"),
        ValueLayout.JAVA_DOUBLE.withName("y"),
        ValueLayout.JAVA_DOUBLE.withName("width"),
        ValueLayout.JAVA_DOUBLE.withName("height")
    ).withName("CGRect")


    // byte offsets for each field
    private val X_OFFSET = layout.byteOffset(MemoryLayout.PathElement.groupElement("x"))
    /**
     * The offsets are taken from the layout rather than hard-coded. For four packed doubles they
     * are 0, 8, 16 and 24.
     */
    private val Y_OFFSET = layout.byteOffset(MemoryLayout.PathElement.groupElement("y"))
    private val WIDTH_OFFSET = layout.byteOffset(MemoryLayout.PathElement.groupElement("width"))
    private val HEIGHT_OFFSET = layout.byteOffset(MemoryLayout.PathElement.groupElement("height"))

    /**
     * Read `CGRect` from a `MemorySegment`.
     */
    fun read(segment: MemorySegment): CGRect {
        // The segment must span at least layout.byteSize() (32) bytes. A zero-length segment
        // returned by a native call needs reinterpret first.
        return CGRect(
            x = segment.get(ValueLayout.JAVA_DOUBLE, X_OFFSET),
            y = segment.get(ValueLayout.JAVA_DOUBLE, Y_OFFSET),
            width = segment.get(ValueLayout.JAVA_DOUBLE, WIDTH_OFFSET),
            height = segment.get(ValueLayout.JAVA_DOUBLE, HEIGHT_OFFSET)
        )
    }

    /**
     * Write `CGRect` values into a MemorySegment of the correct Layout.
     */
    fun write(segment: MemorySegment, rect: CGRect) {
        // This writes all four fields in place. Allocate the segment from layout so the offsets
        // match the CGRect struct.
        segment.set(ValueLayout.JAVA_DOUBLE, X_OFFSET, rect.x)
        segment.set(ValueLayout.JAVA_DOUBLE, Y_OFFSET, rect.y)
        segment.set(ValueLayout.JAVA_DOUBLE, WIDTH_OFFSET, rect.width)
        segment.set(ValueLayout.JAVA_DOUBLE, HEIGHT_OFFSET, rect.height)
    }
}
