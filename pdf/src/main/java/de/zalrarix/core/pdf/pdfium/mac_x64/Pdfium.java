package de.zalrarix.core.pdf.pdfium.mac_x64;

import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Entry points into the pdfium library on this platform. Layouts such as C_POINTER, C_INT and
 * C_DOUBLE, along with TRACE_DOWNCALLS and traceDowncall, are inherited from the superclass.
 */
public class Pdfium extends de.zalrarix.core.pdf.pdfium.mac_x64.Pdfium$shared {

    /**
     * Every member is static, so there is no reason to create an instance outside this package.
     */
    Pdfium() {
        // Should not be called directly
    }

    /**
     * Memory allocated in this arena is freed by the garbage collector once it is unreachable, so
     * there is nothing to close here.
     */
    static final Arena LIBRARY_ARENA = Arena.ofAuto();
    /**
     * loaderLookup only sees native libraries already loaded through this class's loader, for
     * example with System.load or System.loadLibrary. The pdfium library must be loaded before any
     * holder class below initializes. Otherwise findOrThrow throws NoSuchElementException during
     * class init, and later uses of that holder fail with NoClassDefFoundError. The default lookup
     * is only a fallback for symbols the platform linker exposes.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

    /**
     * Each function gets its own holder class, so the symbol lookup and handle linking run lazily
     * on the first call of that one function. A symbol that cannot be found breaks only the
     * binding that needs it, not the whole Pdfium class.
     */
    private static class FPDF_InitLibraryWithConfig {

        /**
         * The descriptor must match the C signature exactly in count, order and layout. The linker
         * cannot check it against the native code, so a mismatch shows up as corrupt values or a
         * crash, not as a Java exception.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            Pdfium.C_POINTER
        );

        /**
         * {@snippet lang=c :
         * extern void FPDF_InitLibraryWithConfig(const FPDF_LIBRARY_CONFIG *config)
         * }
         */
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_InitLibraryWithConfig");

        /**
         * The downcall method handle linked to the native C function represented by this class
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * extern void FPDF_InitLibraryWithConfig(const FPDF_LIBRARY_CONFIG *config)
     * }
     */
    public static FunctionDescriptor FPDF_InitLibraryWithConfig$descriptor() {
        // The same descriptor object used for linking is returned, so it describes exactly the
        // handle behind the wrapper.
        return FPDF_InitLibraryWithConfig.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * extern void FPDF_InitLibraryWithConfig(const FPDF_LIBRARY_CONFIG *config)
     * }
     */
    public static MethodHandle FPDF_InitLibraryWithConfig$handle() {
        return FPDF_InitLibraryWithConfig.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * extern void FPDF_InitLibraryWithConfig(const FPDF_LIBRARY_CONFIG *config)
     * }
     */
    public static MemorySegment FPDF_InitLibraryWithConfig$address() {
        return FPDF_InitLibraryWithConfig.ADDR;
    }

    /**
     * {@snippet lang=c :
     * extern void FPDF_InitLibraryWithConfig(const FPDF_LIBRARY_CONFIG *config)
     * }
     */
    public static void FPDF_InitLibraryWithConfig(MemorySegment config) {
        // invokeExact needs the static argument and return types to match the handle type exactly.
        // That is why every wrapper passes its parameters unchanged and casts the result to the
        // precise carrier type.
        var mh$ = FPDF_InitLibraryWithConfig.HANDLE;
        try {
            // Tracing runs before the native call, so the arguments are recorded even if that call
            // crashes the process.
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_InitLibraryWithConfig", config);
            }
            // config must be native memory or MemorySegment.NULL. A heap segment is rejected with
            // IllegalArgumentException before the call is made. This call has to come before any
            // other pdfium call in this class.
            mh$.invokeExact(config);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Unlike the other bindings, this one is public and built as an invoker object. makeInvoker
     * links a new handle on every call, so keep the instance rather than rebuilding it each time.
     */
    public static class FPDF_DestroyLibrary {

        private static final FunctionDescriptor BASE_DESC = FunctionDescriptor.ofVoid(
        );

        private static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_DestroyLibrary");

        private final FunctionDescriptor descriptor;
        private final MethodHandle handle;
        private final MethodHandle spreader;

        private FPDF_DestroyLibrary(MethodHandle handle, FunctionDescriptor descriptor, MethodHandle spreader) {
            this.handle = handle;
            this.descriptor = descriptor;
            this.spreader = spreader;
        }

        /**
         * variadic invoker factory for:
         * {@snippet lang=c :
         * extern void FPDF_DestroyLibrary()
         * }
         */
        public static FPDF_DestroyLibrary makeInvoker(MemoryLayout... variadicLayouts) {
            // The call layouts are the fixed ones from BASE_DESC followed by the given variadic
            // layouts. With makeInvoker() and no layouts, desc$ has zero arguments and matches the
            // plain C declaration.
            var desc$ = BASE_DESC.appendArgumentLayouts(variadicLayouts);
            // Variadic arguments start right after the fixed ones. BASE_DESC is empty here, so the
            // index is 0.
            var fva$ = Linker.Option.firstVariadicArg(BASE_DESC.argumentLayouts().size());
            var mh$ = Linker.nativeLinker().downcallHandle(ADDR, desc$, fva$);
            // The spreader takes exactly variadicLayouts.length elements from one Object[]. An
            // invoker built with no layouts must be applied with no arguments, and an array of any
            // other length throws IllegalArgumentException.
            var spreader$ = mh$.asSpreader(Object[].class, variadicLayouts.length);
            return new FPDF_DestroyLibrary(mh$, desc$, spreader$);
        }

        /**
         * Address for:
         * {@snippet lang=c :
         * extern void FPDF_DestroyLibrary()
         * }
         */
        public static MemorySegment address() {
            return ADDR;
        }

        /**
         * Downcall method handle for:
         * {@snippet lang=c :
         * extern void FPDF_DestroyLibrary()
         * }
         */
        public MethodHandle handle() {
            return this.handle;
        }

        /**
         * Descriptor for:
         * {@snippet lang=c :
         * extern void FPDF_DestroyLibrary()
         * }
         */
        public FunctionDescriptor descriptor() {
            return this.descriptor;
        }

        /**
         * {@snippet lang=c :
         * extern void FPDF_DestroyLibrary()
         * }
         */
        public void apply(Object... varargs$) {
            // The spreader, not the raw handle, is what gets invoked, so arguments always arrive
            // as one Object[].
            var mh$ = this.spreader;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("FPDF_DestroyLibrary", varargs$);
                }
                // Each element must match the Java carrier of its layout, or the spreader throws
                // ClassCastException.
                mh$.invokeExact(varargs$);
            } catch (IllegalArgumentException | ClassCastException ex) {
                throw ex;
            } catch (Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }
    }

    private static class FPDF_LoadDocument {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Pdfium.C_POINTER,
            Pdfium.C_POINTER,
            Pdfium.C_POINTER
        );

        /**
         * {@snippet lang=c :
         * extern FPDF_DOCUMENT FPDF_LoadDocument(FPDF_STRING file_path, FPDF_BYTESTRING password)
         * }
         */
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_LoadDocument");

        /**
         * The downcall method handle linked to the native C function represented by this class
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * extern FPDF_DOCUMENT FPDF_LoadDocument(FPDF_STRING file_path, FPDF_BYTESTRING password)
     * }
     */
    public static FunctionDescriptor FPDF_LoadDocument$descriptor() {
        return FPDF_LoadDocument.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * extern FPDF_DOCUMENT FPDF_LoadDocument(FPDF_STRING file_path, FPDF_BYTESTRING password)
     * }
     */
    public static MethodHandle FPDF_LoadDocument$handle() {
        return FPDF_LoadDocument.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * extern FPDF_DOCUMENT FPDF_LoadDocument(FPDF_STRING file_path, FPDF_BYTESTRING password)
     * }
     */
    public static MemorySegment FPDF_LoadDocument$address() {
        return FPDF_LoadDocument.ADDR;
    }

    /**
     * {@snippet lang=c :
     * extern FPDF_DOCUMENT FPDF_LoadDocument(FPDF_STRING file_path, FPDF_BYTESTRING password)
     * }
     */
    public static MemorySegment FPDF_LoadDocument(MemorySegment file_path, MemorySegment password) {
        var mh$ = FPDF_LoadDocument.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_LoadDocument", file_path, password);
            }
            // file_path and password are passed as plain addresses. Each must point to a
            // NUL-terminated string in native memory that stays alive for the whole call. A
            // document that cannot be opened comes back as a NULL address, which the caller has to
            // test before using it.
            return (MemorySegment)mh$.invokeExact(file_path, password);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class FPDF_LoadMemDocument {

        /**
         * The buffer length is a C int, so one buffer can describe at most Integer.MAX_VALUE
         * bytes, that is 2,147,483,647. A longer byteSize must be rejected before it is narrowed
         * to int.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Pdfium.C_POINTER,
            Pdfium.C_POINTER,
            Pdfium.C_INT,
            Pdfium.C_POINTER
        );

        /**
         * {@snippet lang=c :
         * extern FPDF_DOCUMENT FPDF_LoadMemDocument(const void *data_buf, int size, FPDF_BYTESTRING password)
         * }
         */
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_LoadMemDocument");

        /**
         * The downcall method handle linked to the native C function represented by this class
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * extern FPDF_DOCUMENT FPDF_LoadMemDocument(const void *data_buf, int size, FPDF_BYTESTRING password)
     * }
     */
    public static FunctionDescriptor FPDF_LoadMemDocument$descriptor() {
        return FPDF_LoadMemDocument.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * extern FPDF_DOCUMENT FPDF_LoadMemDocument(const void *data_buf, int size, FPDF_BYTESTRING password)
     * }
     */
    public static MethodHandle FPDF_LoadMemDocument$handle() {
        return FPDF_LoadMemDocument.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * extern FPDF_DOCUMENT FPDF_LoadMemDocument(const void *data_buf, int size, FPDF_BYTESTRING password)
     * }
     */
    public static MemorySegment FPDF_LoadMemDocument$address() {
        return FPDF_LoadMemDocument.ADDR;
    }

    /**
     * {@snippet lang=c :
     * extern FPDF_DOCUMENT FPDF_LoadMemDocument(const void *data_buf, int size, FPDF_BYTESTRING password)
     * }
     */
    public static MemorySegment FPDF_LoadMemDocument(MemorySegment data_buf, int size, MemorySegment password) {
        var mh$ = FPDF_LoadMemDocument.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_LoadMemDocument", data_buf, size, password);
            }
            // Only the address of data_buf crosses the boundary. The arena that owns data_buf must
            // not be closed while the returned document handle is still used.
            return (MemorySegment)mh$.invokeExact(data_buf, size, password);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class FPDF_GetPageCount {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Pdfium.C_INT,
            Pdfium.C_POINTER
        );

        /**
         * {@snippet lang=c :
         * extern int FPDF_GetPageCount(FPDF_DOCUMENT document)
         * }
         */
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_GetPageCount");

        /**
         * The downcall method handle linked to the native C function represented by this class
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * extern int FPDF_GetPageCount(FPDF_DOCUMENT document)
     * }
     */
    public static FunctionDescriptor FPDF_GetPageCount$descriptor() {
        return FPDF_GetPageCount.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * extern int FPDF_GetPageCount(FPDF_DOCUMENT document)
     * }
     */
    public static MethodHandle FPDF_GetPageCount$handle() {
        return FPDF_GetPageCount.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * extern int FPDF_GetPageCount(FPDF_DOCUMENT document)
     * }
     */
    public static MemorySegment FPDF_GetPageCount$address() {
        return FPDF_GetPageCount.ADDR;
    }

    /**
     * {@snippet lang=c :
     * extern int FPDF_GetPageCount(FPDF_DOCUMENT document)
     * }
     */
    public static int FPDF_GetPageCount(MemorySegment document) {
        var mh$ = FPDF_GetPageCount.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_GetPageCount", document);
            }
            // The document must be a handle that has not yet been closed. The count is also the
            // exclusive upper bound for page_index in FPDF_LoadPage.
            return (int)mh$.invokeExact(document);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class FPDF_LoadPage {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Pdfium.C_POINTER,
            Pdfium.C_POINTER,
            Pdfium.C_INT
        );

        /**
         * {@snippet lang=c :
         * extern FPDF_PAGE FPDF_LoadPage(FPDF_DOCUMENT document, int page_index)
         * }
         */
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_LoadPage");

        /**
         * The downcall method handle linked to the native C function represented by this class
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * extern FPDF_PAGE FPDF_LoadPage(FPDF_DOCUMENT document, int page_index)
     * }
     */
    public static FunctionDescriptor FPDF_LoadPage$descriptor() {
        return FPDF_LoadPage.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * extern FPDF_PAGE FPDF_LoadPage(FPDF_DOCUMENT document, int page_index)
     * }
     */
    public static MethodHandle FPDF_LoadPage$handle() {
        return FPDF_LoadPage.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * extern FPDF_PAGE FPDF_LoadPage(FPDF_DOCUMENT document, int page_index)
     * }
     */
    public static MemorySegment FPDF_LoadPage$address() {
        return FPDF_LoadPage.ADDR;
    }

    /**
     * {@snippet lang=c :
     * extern FPDF_PAGE FPDF_LoadPage(FPDF_DOCUMENT document, int page_index)
     * }
     */
    public static MemorySegment FPDF_LoadPage(MemorySegment document, int page_index) {
        var mh$ = FPDF_LoadPage.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_LoadPage", document, page_index);
            }
            // page_index counts from zero, so the valid values run from 0 to
            // FPDF_GetPageCount(document) - 1. A page that cannot be loaded comes back as a NULL
            // address.
            return (MemorySegment)mh$.invokeExact(document, page_index);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class FPDF_GetPageWidth {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Pdfium.C_DOUBLE,
            Pdfium.C_POINTER
        );

        /**
         * {@snippet lang=c :
         * extern double FPDF_GetPageWidth(FPDF_PAGE page)
         * }
         */
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_GetPageWidth");

        /**
         * The downcall method handle linked to the native C function represented by this class
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * extern double FPDF_GetPageWidth(FPDF_PAGE page)
     * }
     */
    public static FunctionDescriptor FPDF_GetPageWidth$descriptor() {
        return FPDF_GetPageWidth.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * extern double FPDF_GetPageWidth(FPDF_PAGE page)
     * }
     */
    public static MethodHandle FPDF_GetPageWidth$handle() {
        return FPDF_GetPageWidth.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * extern double FPDF_GetPageWidth(FPDF_PAGE page)
     * }
     */
    public static MemorySegment FPDF_GetPageWidth$address() {
        return FPDF_GetPageWidth.ADDR;
    }

    /**
     * {@snippet lang=c :
     * extern double FPDF_GetPageWidth(FPDF_PAGE page)
     * }
     */
    public static double FPDF_GetPageWidth(MemorySegment page) {
        var mh$ = FPDF_GetPageWidth.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_GetPageWidth", page);
            }
            // The size is in PDF points, 72 to the inch. For example, an A4 width of 595 points
            // rendered at 150 dpi needs 595 * 150 / 72 ≈ 1240 pixels.
            return (double)mh$.invokeExact(page);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class FPDF_GetPageHeight {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Pdfium.C_DOUBLE,
            Pdfium.C_POINTER
        );

        /**
         * {@snippet lang=c :
         * extern double FPDF_GetPageHeight(FPDF_PAGE page)
         * }
         */
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_GetPageHeight");

        /**
         * The downcall method handle linked to the native C function represented by this class
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * extern double FPDF_GetPageHeight(FPDF_PAGE page)
     * }
     */
    public static FunctionDescriptor FPDF_GetPageHeight$descriptor() {
        return FPDF_GetPageHeight.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * extern double FPDF_GetPageHeight(FPDF_PAGE page)
     * }
     */
    public static MethodHandle FPDF_GetPageHeight$handle() {
        return FPDF_GetPageHeight.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * extern double FPDF_GetPageHeight(FPDF_PAGE page)
     * }
     */
    public static MemorySegment FPDF_GetPageHeight$address() {
        return FPDF_GetPageHeight.ADDR;
    }

    /**
     * {@snippet lang=c :
     * extern double FPDF_GetPageHeight(FPDF_PAGE page)
     * }
     */
    public static double FPDF_GetPageHeight(MemorySegment page) {
        var mh$ = FPDF_GetPageHeight.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_GetPageHeight", page);
            }
            // Height follows the same rule as width. An A4 height of 842 points at 150 dpi gives
            // 842 * 150 / 72 ≈ 1754 pixels.
            return (double)mh$.invokeExact(page);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class FPDF_RenderPageBitmap {

        /**
         * The six ints after the two pointers are start_x, start_y, size_x, size_y, rotate and
         * flags, in that order. Swapping any of them still links, because they share one layout.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            Pdfium.C_POINTER,
            Pdfium.C_POINTER,
            Pdfium.C_INT,
            Pdfium.C_INT,
            Pdfium.C_INT,
            Pdfium.C_INT,
            Pdfium.C_INT,
            Pdfium.C_INT
        );

        /**
         * {@snippet lang=c :
         * extern void FPDF_RenderPageBitmap(FPDF_BITMAP bitmap, FPDF_PAGE page, int start_x, int start_y, int size_x, int size_y, int rotate, int flags)
         * }
         */
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_RenderPageBitmap");

        /**
         * The downcall method handle linked to the native C function represented by this class
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * extern void FPDF_RenderPageBitmap(FPDF_BITMAP bitmap, FPDF_PAGE page, int start_x, int start_y, int size_x, int size_y, int rotate, int flags)
     * }
     */
    public static FunctionDescriptor FPDF_RenderPageBitmap$descriptor() {
        return FPDF_RenderPageBitmap.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * extern void FPDF_RenderPageBitmap(FPDF_BITMAP bitmap, FPDF_PAGE page, int start_x, int start_y, int size_x, int size_y, int rotate, int flags)
     * }
     */
    public static MethodHandle FPDF_RenderPageBitmap$handle() {
        return FPDF_RenderPageBitmap.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * extern void FPDF_RenderPageBitmap(FPDF_BITMAP bitmap, FPDF_PAGE page, int start_x, int start_y, int size_x, int size_y, int rotate, int flags)
     * }
     */
    public static MemorySegment FPDF_RenderPageBitmap$address() {
        return FPDF_RenderPageBitmap.ADDR;
    }

    /**
     * {@snippet lang=c :
     * extern void FPDF_RenderPageBitmap(FPDF_BITMAP bitmap, FPDF_PAGE page, int start_x, int start_y, int size_x, int size_y, int rotate, int flags)
     * }
     */
    public static void FPDF_RenderPageBitmap(MemorySegment bitmap, MemorySegment page, int start_x, int start_y, int size_x, int size_y, int rotate, int flags) {
        var mh$ = FPDF_RenderPageBitmap.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_RenderPageBitmap", bitmap, page, start_x, start_y, size_x, size_y, rotate, flags);
            }
            // start and size are in bitmap pixels, and rotate counts quarter turns, 0 to 3. To
            // fill a 1240 x 1754 bitmap, pass 0, 0, 1240, 1754.
            mh$.invokeExact(bitmap, page, start_x, start_y, size_x, size_y, rotate, flags);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class FPDF_ClosePage {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            Pdfium.C_POINTER
        );

        /**
         * {@snippet lang=c :
         * extern void FPDF_ClosePage(FPDF_PAGE page)
         * }
         */
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_ClosePage");

        /**
         * The downcall method handle linked to the native C function represented by this class
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * extern void FPDF_ClosePage(FPDF_PAGE page)
     * }
     */
    public static FunctionDescriptor FPDF_ClosePage$descriptor() {
        return FPDF_ClosePage.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * extern void FPDF_ClosePage(FPDF_PAGE page)
     * }
     */
    public static MethodHandle FPDF_ClosePage$handle() {
        return FPDF_ClosePage.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * extern void FPDF_ClosePage(FPDF_PAGE page)
     * }
     */
    public static MemorySegment FPDF_ClosePage$address() {
        return FPDF_ClosePage.ADDR;
    }

    /**
     * {@snippet lang=c :
     * extern void FPDF_ClosePage(FPDF_PAGE page)
     * }
     */
    public static void FPDF_ClosePage(MemorySegment page) {
        var mh$ = FPDF_ClosePage.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_ClosePage", page);
            }
            // A page belongs to its document, so close every page before closing the document it
            // came from.
            mh$.invokeExact(page);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class FPDF_CloseDocument {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            Pdfium.C_POINTER
        );

        /**
         * {@snippet lang=c :
         * extern void FPDF_CloseDocument(FPDF_DOCUMENT document)
         * }
         */
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_CloseDocument");

        /**
         * The downcall method handle linked to the native C function represented by this class
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * extern void FPDF_CloseDocument(FPDF_DOCUMENT document)
     * }
     */
    public static FunctionDescriptor FPDF_CloseDocument$descriptor() {
        return FPDF_CloseDocument.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * extern void FPDF_CloseDocument(FPDF_DOCUMENT document)
     * }
     */
    public static MethodHandle FPDF_CloseDocument$handle() {
        return FPDF_CloseDocument.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * extern void FPDF_CloseDocument(FPDF_DOCUMENT document)
     * }
     */
    public static MemorySegment FPDF_CloseDocument$address() {
        return FPDF_CloseDocument.ADDR;
    }

    /**
     * {@snippet lang=c :
     * extern void FPDF_CloseDocument(FPDF_DOCUMENT document)
     * }
     */
    public static void FPDF_CloseDocument(MemorySegment document) {
        var mh$ = FPDF_CloseDocument.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_CloseDocument", document);
            }
            // After this call, every page handle loaded from this document must be treated as
            // invalid.
            mh$.invokeExact(document);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class FPDFBitmap_Create {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Pdfium.C_POINTER,
            Pdfium.C_INT,
            Pdfium.C_INT,
            Pdfium.C_INT
        );

        /**
         * {@snippet lang=c :
         * extern FPDF_BITMAP FPDFBitmap_Create(int width, int height, int alpha)
         * }
         */
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDFBitmap_Create");

        /**
         * The downcall method handle linked to the native C function represented by this class
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * extern FPDF_BITMAP FPDFBitmap_Create(int width, int height, int alpha)
     * }
     */
    public static FunctionDescriptor FPDFBitmap_Create$descriptor() {
        return FPDFBitmap_Create.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * extern FPDF_BITMAP FPDFBitmap_Create(int width, int height, int alpha)
     * }
     */
    public static MethodHandle FPDFBitmap_Create$handle() {
        return FPDFBitmap_Create.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * extern FPDF_BITMAP FPDFBitmap_Create(int width, int height, int alpha)
     * }
     */
    public static MemorySegment FPDFBitmap_Create$address() {
        return FPDFBitmap_Create.ADDR;
    }

    /**
     * {@snippet lang=c :
     * extern FPDF_BITMAP FPDFBitmap_Create(int width, int height, int alpha)
     * }
     */
    public static MemorySegment FPDFBitmap_Create(int width, int height, int alpha) {
        var mh$ = FPDFBitmap_Create.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDFBitmap_Create", width, height, alpha);
            }
            // A bitmap from this function uses 4 bytes per pixel. For example, 1240 x 1754 takes
            // 1240 * 4 = 4,960 bytes per row and 8,699,840 bytes in all. A failed allocation comes
            // back as a NULL address.
            return (MemorySegment)mh$.invokeExact(width, height, alpha);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class FPDFBitmap_FillRect {

        /**
         * color is carried in a Java long. Write 0xFFFFFFFFL for opaque white, because the int
         * literal 0xFFFFFFFF widens to -1L and sets the upper bits as well.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Pdfium.C_INT,
            Pdfium.C_POINTER,
            Pdfium.C_INT,
            Pdfium.C_INT,
            Pdfium.C_INT,
            Pdfium.C_INT,
            Pdfium.C_LONG
        );

        /**
         * {@snippet lang=c :
         * extern int FPDFBitmap_FillRect(FPDF_BITMAP bitmap, int left, int top, int width, int height, unsigned long color)
         * }
         */
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDFBitmap_FillRect");

        /**
         * The downcall method handle linked to the native C function represented by this class
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * extern int FPDFBitmap_FillRect(FPDF_BITMAP bitmap, int left, int top, int width, int height, unsigned long color)
     * }
     */
    public static FunctionDescriptor FPDFBitmap_FillRect$descriptor() {
        return FPDFBitmap_FillRect.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * extern int FPDFBitmap_FillRect(FPDF_BITMAP bitmap, int left, int top, int width, int height, unsigned long color)
     * }
     */
    public static MethodHandle FPDFBitmap_FillRect$handle() {
        return FPDFBitmap_FillRect.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * extern int FPDFBitmap_FillRect(FPDF_BITMAP bitmap, int left, int top, int width, int height, unsigned long color)
     * }
     */
    public static MemorySegment FPDFBitmap_FillRect$address() {
        return FPDFBitmap_FillRect.ADDR;
    }

    /**
     * {@snippet lang=c :
     * extern int FPDFBitmap_FillRect(FPDF_BITMAP bitmap, int left, int top, int width, int height, unsigned long color)
     * }
     */
    public static int FPDFBitmap_FillRect(MemorySegment bitmap, int left, int top, int width, int height, long color) {
        var mh$ = FPDFBitmap_FillRect.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDFBitmap_FillRect", bitmap, left, top, width, height, color);
            }
            // The int result reports whether the fill succeeded. left, top, width and height are
            // in pixels inside the bitmap.
            return (int)mh$.invokeExact(bitmap, left, top, width, height, color);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class FPDFBitmap_GetBuffer {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Pdfium.C_POINTER,
            Pdfium.C_POINTER
        );

        /**
         * {@snippet lang=c :
         * extern void *FPDFBitmap_GetBuffer(FPDF_BITMAP bitmap)
         * }
         */
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDFBitmap_GetBuffer");

        /**
         * The downcall method handle linked to the native C function represented by this class
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * extern void *FPDFBitmap_GetBuffer(FPDF_BITMAP bitmap)
     * }
     */
    public static FunctionDescriptor FPDFBitmap_GetBuffer$descriptor() {
        return FPDFBitmap_GetBuffer.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * extern void *FPDFBitmap_GetBuffer(FPDF_BITMAP bitmap)
     * }
     */
    public static MethodHandle FPDFBitmap_GetBuffer$handle() {
        return FPDFBitmap_GetBuffer.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * extern void *FPDFBitmap_GetBuffer(FPDF_BITMAP bitmap)
     * }
     */
    public static MemorySegment FPDFBitmap_GetBuffer$address() {
        return FPDFBitmap_GetBuffer.ADDR;
    }

    /**
     * {@snippet lang=c :
     * extern void *FPDFBitmap_GetBuffer(FPDF_BITMAP bitmap)
     * }
     */
    public static MemorySegment FPDFBitmap_GetBuffer(MemorySegment bitmap) {
        var mh$ = FPDFBitmap_GetBuffer.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDFBitmap_GetBuffer", bitmap);
            }
            // The returned memory belongs to the bitmap. To read it, reinterpret the segment to
            // row stride times height, for example 4,960 * 1754 bytes. Do not touch it after
            // FPDFBitmap_Destroy.
            return (MemorySegment)mh$.invokeExact(bitmap);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class FPDFBitmap_Destroy {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            Pdfium.C_POINTER
        );

        /**
         * {@snippet lang=c :
         * extern void FPDFBitmap_Destroy(FPDF_BITMAP bitmap)
         * }
         */
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDFBitmap_Destroy");

        /**
         * The downcall method handle linked to the native C function represented by this class
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * extern void FPDFBitmap_Destroy(FPDF_BITMAP bitmap)
     * }
     */
    public static FunctionDescriptor FPDFBitmap_Destroy$descriptor() {
        return FPDFBitmap_Destroy.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * extern void FPDFBitmap_Destroy(FPDF_BITMAP bitmap)
     * }
     */
    public static MethodHandle FPDFBitmap_Destroy$handle() {
        return FPDFBitmap_Destroy.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * extern void FPDFBitmap_Destroy(FPDF_BITMAP bitmap)
     * }
     */
    public static MemorySegment FPDFBitmap_Destroy$address() {
        return FPDFBitmap_Destroy.ADDR;
    }

    /**
     * {@snippet lang=c :
     * extern void FPDFBitmap_Destroy(FPDF_BITMAP bitmap)
     * }
     */
    public static void FPDFBitmap_Destroy(MemorySegment bitmap) {
        var mh$ = FPDFBitmap_Destroy.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDFBitmap_Destroy", bitmap);
            }
            // This also releases the pixel buffer, so any segment obtained from
            // FPDFBitmap_GetBuffer for this bitmap must no longer be used.
            mh$.invokeExact(bitmap);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
}
