package de.zalrarix.core.pdf.pdfium.mac_x64;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.ValueLayout;
import java.util.function.Consumer;

/**
 * {@snippet :
 * typedef struct FPDF_LIBRARY_CONFIG {
 *     int version;
 *     const char **m_pUserFontPaths;
 *     void *m_pIsolate;
 *     unsigned int m_v8EmbedderSlot;
 *     void *m_pPlatform;
 *     int m_RendererType;
 * } FPDF_LIBRARY_CONFIG;
 * }
 */
@SuppressWarnings("unused")
public class FPDF_LIBRARY_CONFIG_ {

    /**
     * Package-private, so no instances exist. All accessors are static and take the MemorySegment
     * that holds the struct.
     */
    FPDF_LIBRARY_CONFIG_() {
        // Should not be called directly
    }

    /**
     * The 4-byte pads align every pointer to 8 bytes, as the C compiler lays out this struct on
     * 64-bit macOS. structLayout refuses a misaligned member, so removing a pad breaks class
     * initialisation. The offsets are version 0, m_pUserFontPaths 8, m_pIsolate 16,
     * m_v8EmbedderSlot 24, m_pPlatform 32 and m_RendererType 40, for a total of 48 bytes. The
     * final pad makes the size a multiple of 8, so array elements stay aligned.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        Pdfium.C_INT.withName("version"),
        MemoryLayout.paddingLayout(4),
        Pdfium.C_POINTER.withName("m_pUserFontPaths"),
        Pdfium.C_POINTER.withName("m_pIsolate"),
        Pdfium.C_INT.withName("m_v8EmbedderSlot"),
        MemoryLayout.paddingLayout(4),
        Pdfium.C_POINTER.withName("m_pPlatform"),
        Pdfium.C_INT.withName("m_RendererType"),
        MemoryLayout.paddingLayout(4)
    ).withName("FPDF_LIBRARY_CONFIG_");

    /**
     * The layout of this struct
     */
    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    /**
     * The cast succeeds only while "version" has an int layout above; any other type fails at
     * class load with ClassCastException.
     */
    private static final ValueLayout.OfInt version$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("version"));

    /**
     * Layout for field:
     * {@snippet :
     * int version;
     * }
     */
    public static final ValueLayout.OfInt version$layout() {
        return version$LAYOUT;
    }

    private static final long version$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("version"));

    /**
     * Offset for field:
     * {@snippet :
     * int version;
     * }
     */
    public static final long version$offset() {
        return version$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet :
     * int version;
     * }
     */
    public static int version(MemorySegment struct) {
        // Throws IndexOutOfBoundsException if the segment is shorter than this offset plus 4, and
        // IllegalStateException after its arena is closed.
        return struct.get(version$LAYOUT, version$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet :
     * int version;
     * }
     */
    public static void version(MemorySegment struct, int fieldValue) {
        struct.set(version$LAYOUT, version$OFFSET, fieldValue);
    }

    private static final AddressLayout m_pUserFontPaths$LAYOUT = (AddressLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("m_pUserFontPaths"));

    /**
     * Layout for field:
     * {@snippet :
     * const char **m_pUserFontPaths;
     * }
     */
    public static final AddressLayout m_pUserFontPaths$layout() {
        return m_pUserFontPaths$LAYOUT;
    }

    private static final long m_pUserFontPaths$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("m_pUserFontPaths"));

    /**
     * Offset for field:
     * {@snippet :
     * const char **m_pUserFontPaths;
     * }
     */
    public static final long m_pUserFontPaths$offset() {
        return m_pUserFontPaths$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet :
     * const char **m_pUserFontPaths;
     * }
     */
    public static MemorySegment m_pUserFontPaths(MemorySegment struct) {
        // Gives back only the stored address; how far the string array behind it may be read is up
        // to the caller. A NULL field reads as address 0.
        return struct.get(m_pUserFontPaths$LAYOUT, m_pUserFontPaths$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet :
     * const char **m_pUserFontPaths;
     * }
     */
    public static void m_pUserFontPaths(MemorySegment struct, MemorySegment fieldValue) {
        // Writes the address of fieldValue, not its contents. The pointed-to memory must outlive
        // every native read of this field.
        struct.set(m_pUserFontPaths$LAYOUT, m_pUserFontPaths$OFFSET, fieldValue);
    }

    private static final AddressLayout m_pIsolate$LAYOUT = (AddressLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("m_pIsolate"));

    /**
     * Layout for field:
     * {@snippet :
     * void *m_pIsolate;
     * }
     */
    public static final AddressLayout m_pIsolate$layout() {
        return m_pIsolate$LAYOUT;
    }

    private static final long m_pIsolate$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("m_pIsolate"));

    /**
     * Offset for field:
     * {@snippet :
     * void *m_pIsolate;
     * }
     */
    public static final long m_pIsolate$offset() {
        return m_pIsolate$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet :
     * void *m_pIsolate;
     * }
     */
    public static MemorySegment m_pIsolate(MemorySegment struct) {
        return struct.get(m_pIsolate$LAYOUT, m_pIsolate$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet :
     * void *m_pIsolate;
     * }
     */
    public static void m_pIsolate(MemorySegment struct, MemorySegment fieldValue) {
        struct.set(m_pIsolate$LAYOUT, m_pIsolate$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfInt m_v8EmbedderSlot$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("m_v8EmbedderSlot"));

    /**
     * Layout for field:
     * {@snippet :
     * unsigned int m_v8EmbedderSlot;
     * }
     */
    public static final ValueLayout.OfInt m_v8EmbedderSlot$layout() {
        return m_v8EmbedderSlot$LAYOUT;
    }

    private static final long m_v8EmbedderSlot$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("m_v8EmbedderSlot"));

    /**
     * Offset for field:
     * {@snippet :
     * unsigned int m_v8EmbedderSlot;
     * }
     */
    public static final long m_v8EmbedderSlot$offset() {
        return m_v8EmbedderSlot$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet :
     * unsigned int m_v8EmbedderSlot;
     * }
     */
    public static int m_v8EmbedderSlot(MemorySegment struct) {
        // The unsigned C value lands in a signed int, so anything above Integer.MAX_VALUE reads
        // negative. Integer.toUnsignedLong restores it.
        return struct.get(m_v8EmbedderSlot$LAYOUT, m_v8EmbedderSlot$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet :
     * unsigned int m_v8EmbedderSlot;
     * }
     */
    public static void m_v8EmbedderSlot(MemorySegment struct, int fieldValue) {
        // Unsigned values above Integer.MAX_VALUE are passed as their int bit pattern, e.g.
        // 0x80000000 as Integer.MIN_VALUE.
        struct.set(m_v8EmbedderSlot$LAYOUT, m_v8EmbedderSlot$OFFSET, fieldValue);
    }

    private static final AddressLayout m_pPlatform$LAYOUT = (AddressLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("m_pPlatform"));

    /**
     * Layout for field:
     * {@snippet :
     * void *m_pPlatform;
     * }
     */
    public static final AddressLayout m_pPlatform$layout() {
        return m_pPlatform$LAYOUT;
    }

    private static final long m_pPlatform$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("m_pPlatform"));

    /**
     * Offset for field:
     * {@snippet :
     * void *m_pPlatform;
     * }
     */
    public static final long m_pPlatform$offset() {
        return m_pPlatform$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet :
     * void *m_pPlatform;
     * }
     */
    public static MemorySegment m_pPlatform(MemorySegment struct) {
        return struct.get(m_pPlatform$LAYOUT, m_pPlatform$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet :
     * void *m_pPlatform;
     * }
     */
    public static void m_pPlatform(MemorySegment struct, MemorySegment fieldValue) {
        struct.set(m_pPlatform$LAYOUT, m_pPlatform$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfInt m_RendererType$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("m_RendererType"));

    /**
     * Layout for field:
     * {@snippet :
     * int m_RendererType;
     * }
     */
    public static final ValueLayout.OfInt m_RendererType$layout() {
        return m_RendererType$LAYOUT;
    }

    /**
     * This is 40 under the layout above, with 4 bytes of padding after it.
     */
    private static final long m_RendererType$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("m_RendererType"));

    /**
     * Offset for field:
     * {@snippet :
     * int m_RendererType;
     * }
     */
    public static final long m_RendererType$offset() {
        return m_RendererType$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet :
     * int m_RendererType;
     * }
     */
    public static int m_RendererType(MemorySegment struct) {
        return struct.get(m_RendererType$LAYOUT, m_RendererType$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet :
     * int m_RendererType;
     * }
     */
    public static void m_RendererType(MemorySegment struct, int fieldValue) {
        struct.set(m_RendererType$LAYOUT, m_RendererType$OFFSET, fieldValue);
    }

    /**
     * Takes a MemorySegment pointing to a continuous FPDF_LIBRARY_CONFIG array and returns a MemorySegment of the intended element
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        // The slice extends to the end of the array rather than covering one struct; index 2
        // begins at byte 96. A negative index, or one past the element count, throws
        // IndexOutOfBoundsException.
        return array.asSlice(sizeof() * index);
    }

    /**
     * The size (in bytes) of this struct
     */
    public static long sizeof() {
        // This is 48 bytes, including the trailing pad.
        return layout().byteSize();
    }

    /**
     * Allocate a single instance of this struct using the provided allocator
     */
    public static MemorySegment allocate(SegmentAllocator allocator) {
        // The allocation is aligned to 8 bytes; whether it starts zeroed is up to the allocator.
        return allocator.allocate(layout());
    }

    /**
     * Allocate an array of struct elements using the provided allocator
     */
    public static MemorySegment allocateArray(long elementCount, SegmentAllocator allocator) {
        // An elementCount of 3 yields 144 bytes; a negative count throws IllegalArgumentException.
        return allocator.allocate(MemoryLayout.sequenceLayout(elementCount, layout()));
    }

    /**
     * Reinterprets the address of the provided MemorySegment to point to a single instance of this struct and returns a MemorySegment for the given length
     */
    public static MemorySegment reinterpret(MemorySegment addr, Arena arena, Consumer<MemorySegment> cleanup) {
        return reinterpret(addr, 1L, arena, cleanup);
    }

    /**
     * Reinterprets the address of the provided MemorySegment to point to the provided amount of elements of this struct and returns a MemorySegment for the given length
     */
    public static MemorySegment reinterpret(MemorySegment addr, long elementCount, Arena arena, Consumer<MemorySegment> cleanup) {
        // This is a restricted call and needs native access enabled for the calling module.
        // Nothing checks the length against the real native block, so an elementCount that is too
        // large allows reads past it. The cleanup action runs when the arena closes.
        return addr.reinterpret(sizeof() * elementCount, arena, cleanup);
    }
}
