package de.zalrarix.core.pdf.pdfium.win_x64;

import static java.lang.foreign.MemoryLayout.PathElement.groupElement;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.ValueLayout.OfInt;
import java.util.function.Consumer;

/**
 * {@snippet lang=c :
 * struct FPDF_LIBRARY_CONFIG_ {
 *     int version;
 *     const char **m_pUserFontPaths;
 *     void *m_pIsolate;
 *     unsigned int m_v8EmbedderSlot;
 *     void *m_pPlatform;
 *     unsigned int m_RendererType;
 * }
 * }
 */
public class FPDF_LIBRARY_CONFIG_ {

    /**
     * No instances exist. Every accessor is static and works on a MemorySegment holding the
     * struct.
     */
    FPDF_LIBRARY_CONFIG_() {
        // Should not be called directly
    }

    /**
     * The padding keeps each pointer at an 8-byte offset, as the x64 C layout requires. The
     * offsets are version 0, m_pUserFontPaths 8, m_pIsolate 16, m_v8EmbedderSlot 24, m_pPlatform
     * 32 and m_RendererType 40, with 48 bytes in all. structLayout rejects misaligned members, so
     * dropping a padding entry fails class initialization.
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
     * select returns a plain MemoryLayout. The cast must match the member's kind, so changing a
     * member's layout type means changing its cast.
     */
    private static final OfInt version$LAYOUT = (OfInt)$LAYOUT.select(groupElement("version"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * int version
     * }
     */
    public static final OfInt version$layout() {
        return version$LAYOUT;
    }

    private static final long version$OFFSET = $LAYOUT.byteOffset(groupElement("version"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * int version
     * }
     */
    public static final long version$offset() {
        return version$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * int version
     * }
     */
    public static int version(MemorySegment struct) {
        // The segment must cover offset plus field size, or an IndexOutOfBoundsException is
        // thrown. A zero-length segment from a raw native address must be reinterpreted first.
        return struct.get(version$LAYOUT, version$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * int version
     * }
     */
    public static void version(MemorySegment struct, int fieldValue) {
        struct.set(version$LAYOUT, version$OFFSET, fieldValue);
    }

    private static final AddressLayout m_pUserFontPaths$LAYOUT = (AddressLayout)$LAYOUT.select(groupElement("m_pUserFontPaths"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * const char **m_pUserFontPaths
     * }
     */
    public static final AddressLayout m_pUserFontPaths$layout() {
        return m_pUserFontPaths$LAYOUT;
    }

    private static final long m_pUserFontPaths$OFFSET = $LAYOUT.byteOffset(groupElement("m_pUserFontPaths"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * const char **m_pUserFontPaths
     * }
     */
    public static final long m_pUserFontPaths$offset() {
        return m_pUserFontPaths$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * const char **m_pUserFontPaths
     * }
     */
    public static MemorySegment m_pUserFontPaths(MemorySegment struct) {
        return struct.get(m_pUserFontPaths$LAYOUT, m_pUserFontPaths$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * const char **m_pUserFontPaths
     * }
     */
    public static void m_pUserFontPaths(MemorySegment struct, MemorySegment fieldValue) {
        // Only the address is stored. The struct does not keep the pointed-to memory alive, so its
        // arena must outlive every native use of this config.
        struct.set(m_pUserFontPaths$LAYOUT, m_pUserFontPaths$OFFSET, fieldValue);
    }

    private static final AddressLayout m_pIsolate$LAYOUT = (AddressLayout)$LAYOUT.select(groupElement("m_pIsolate"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * void *m_pIsolate
     * }
     */
    public static final AddressLayout m_pIsolate$layout() {
        return m_pIsolate$LAYOUT;
    }

    private static final long m_pIsolate$OFFSET = $LAYOUT.byteOffset(groupElement("m_pIsolate"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * void *m_pIsolate
     * }
     */
    public static final long m_pIsolate$offset() {
        return m_pIsolate$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * void *m_pIsolate
     * }
     */
    public static MemorySegment m_pIsolate(MemorySegment struct) {
        return struct.get(m_pIsolate$LAYOUT, m_pIsolate$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * void *m_pIsolate
     * }
     */
    public static void m_pIsolate(MemorySegment struct, MemorySegment fieldValue) {
        struct.set(m_pIsolate$LAYOUT, m_pIsolate$OFFSET, fieldValue);
    }

    private static final OfInt m_v8EmbedderSlot$LAYOUT = (OfInt)$LAYOUT.select(groupElement("m_v8EmbedderSlot"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * unsigned int m_v8EmbedderSlot
     * }
     */
    public static final OfInt m_v8EmbedderSlot$layout() {
        return m_v8EmbedderSlot$LAYOUT;
    }

    private static final long m_v8EmbedderSlot$OFFSET = $LAYOUT.byteOffset(groupElement("m_v8EmbedderSlot"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * unsigned int m_v8EmbedderSlot
     * }
     */
    public static final long m_v8EmbedderSlot$offset() {
        return m_v8EmbedderSlot$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * unsigned int m_v8EmbedderSlot
     * }
     */
    public static int m_v8EmbedderSlot(MemorySegment struct) {
        // The C field is unsigned but comes back as a Java int. 0xFFFFFFFF reads as -1, so use
        // Integer.toUnsignedLong for comparisons.
        return struct.get(m_v8EmbedderSlot$LAYOUT, m_v8EmbedderSlot$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * unsigned int m_v8EmbedderSlot
     * }
     */
    public static void m_v8EmbedderSlot(MemorySegment struct, int fieldValue) {
        // Values above Integer.MAX_VALUE are passed as their negative int bit pattern. For
        // example, 3000000000 becomes -1294967296.
        struct.set(m_v8EmbedderSlot$LAYOUT, m_v8EmbedderSlot$OFFSET, fieldValue);
    }

    private static final AddressLayout m_pPlatform$LAYOUT = (AddressLayout)$LAYOUT.select(groupElement("m_pPlatform"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * void *m_pPlatform
     * }
     */
    public static final AddressLayout m_pPlatform$layout() {
        return m_pPlatform$LAYOUT;
    }

    private static final long m_pPlatform$OFFSET = $LAYOUT.byteOffset(groupElement("m_pPlatform"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * void *m_pPlatform
     * }
     */
    public static final long m_pPlatform$offset() {
        return m_pPlatform$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * void *m_pPlatform
     * }
     */
    public static MemorySegment m_pPlatform(MemorySegment struct) {
        return struct.get(m_pPlatform$LAYOUT, m_pPlatform$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * void *m_pPlatform
     * }
     */
    public static void m_pPlatform(MemorySegment struct, MemorySegment fieldValue) {
        struct.set(m_pPlatform$LAYOUT, m_pPlatform$OFFSET, fieldValue);
    }

    private static final OfInt m_RendererType$LAYOUT = (OfInt)$LAYOUT.select(groupElement("m_RendererType"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * unsigned int m_RendererType
     * }
     */
    public static final OfInt m_RendererType$layout() {
        return m_RendererType$LAYOUT;
    }

    private static final long m_RendererType$OFFSET = $LAYOUT.byteOffset(groupElement("m_RendererType"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * unsigned int m_RendererType
     * }
     */
    public static final long m_RendererType$offset() {
        return m_RendererType$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * unsigned int m_RendererType
     * }
     */
    public static int m_RendererType(MemorySegment struct) {
        // Read as a signed int, like m_v8EmbedderSlot, even though the C type is unsigned.
        return struct.get(m_RendererType$LAYOUT, m_RendererType$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * unsigned int m_RendererType
     * }
     */
    public static void m_RendererType(MemorySegment struct, int fieldValue) {
        struct.set(m_RendererType$LAYOUT, m_RendererType$OFFSET, fieldValue);
    }

    /**
     * Obtains a slice of {@code array} which selects the array element at {@code index}.
     * The returned segment has address {@code array.address() + index * layout().byteSize()}
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        // No length is given, so the slice runs to the end of array. A negative index or one past
        // the end throws IndexOutOfBoundsException. Index 2 starts at byte 96.
        return array.asSlice(layout().byteSize() * index);
    }

    /**
     * The size (in bytes) of this struct
     */
    public static long sizeof() { return layout().byteSize(); }

    /**
     * Allocate a segment of size {@code layout().byteSize()} using {@code allocator}
     */
    public static MemorySegment allocate(SegmentAllocator allocator) {
        // The allocation uses the struct's alignment, so pointer members are aligned as native
        // code expects.
        return allocator.allocate(layout());
    }

    /**
     * Allocate an array of size {@code elementCount} using {@code allocator}.
     * The returned segment has size {@code elementCount * layout().byteSize()}.
     */
    public static MemorySegment allocateArray(long elementCount, SegmentAllocator allocator) {
        // A negative elementCount is rejected by sequenceLayout. Zero yields an empty segment.
        // Three elements take 144 bytes, because the trailing padding keeps each element 8-byte
        // aligned.
        return allocator.allocate(MemoryLayout.sequenceLayout(elementCount, layout()));
    }

    /**
     * Reinterprets {@code addr} using target {@code arena} and {@code cleanup} (if any).
     * The returned segment has size {@code layout().byteSize()}
     */
    public static MemorySegment reinterpret(MemorySegment addr, Arena arena, Consumer<MemorySegment> cleanup) {
        return reinterpret(addr, 1, arena, cleanup);
    }

    /**
     * Reinterprets {@code addr} using target {@code arena} and {@code cleanup} (if any).
     * The returned segment has size {@code elementCount * layout().byteSize()}
     */
    public static MemorySegment reinterpret(MemorySegment addr, long elementCount, Arena arena, Consumer<MemorySegment> cleanup) {
        // reinterpret is a restricted method, so native access must be enabled. addr must really
        // point to elementCount structs, because the new size is not checked against native
        // memory. cleanup runs when arena closes.
        return addr.reinterpret(layout().byteSize() * elementCount, arena, cleanup);
    }
}
