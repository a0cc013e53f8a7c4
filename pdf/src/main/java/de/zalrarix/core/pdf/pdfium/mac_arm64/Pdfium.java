package de.zalrarix.core.pdf.pdfium.mac_arm64;

import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * {@snippet lang = c :
 * extern "C" {
 * void FPDF_InitLibraryWithConfig(const struct FPDF_LIBRARY_CONFIG_ * config);
 * }
 * }
 * <p>
 * {@snippet lang = c :
 * extern "C" {
 * void FPDF_DestroyLibrary();
 * }
 * }
 * <p>
 * {@snippet lang = c :
 * extern "C" {
 * FPDF_DOCUMENT FPDF_LoadDocument(FPDF_STRING file_path,
 *                                 FPDF_BYTESTRING password);
 * }
 * }
 * <p>
 * {@snippet lang = c :
 * extern "C" {
 * FPDF_DOCUMENT FPDF_LoadMemDocument(const void * data_buf,
 *                                    int size,
 *                                    FPDF_BYTESTRING password);
 * }
 * }
 * <p>
 * {@snippet lang = c :
 * extern "C" {
 * int FPDF_GetPageCount(FPDF_DOCUMENT document);
 * }
 * }
 * <p>
 * {@snippet lang = c :
 * extern "C" {
 * FPDF_PAGE FPDF_LoadPage(FPDF_DOCUMENT document,
 *                         int page_index);
 * }
 * }
 * <p>
 * {@snippet lang = c :
 * extern "C" {
 * double FPDF_GetPageWidth(FPDF_PAGE page);
 * }
 * }
 * <p>
 * {@snippet lang = c :
 * extern "C" {
 * double FPDF_GetPageHeight(FPDF_PAGE page);
 * }
 * }
 * <p>
 * {@snippet lang = c :
 * extern "C" {
 * void FPDF_RenderPageBitmap(FPDF_BITMAP bitmap,
 *                            FPDF_PAGE page,
 *                            int start_x,
 *                            int start_y,
 *                            int size_x,
 *                            int size_y,
 *                            int rotate,
 *                            int flags);
 * }
 * }
 * <p>
 * {@snippet lang = c :
 * extern "C" {
 * void FPDF_ClosePage(FPDF_PAGE page);
 * }
 * }
 * <p>
 * {@snippet lang = c :
 * extern "C" {
 * void FPDF_CloseDocument(FPDF_DOCUMENT document);
 * }
 * }
 * <p>
 * {@snippet lang = c :
 * extern "C" {
 * FPDF_BITMAP FPDFBitmap_Create(int width,
 *                               int height,
 *                               int alpha);
 * }
 * }
 * <p>
 * {@snippet lang = c :
 * extern "C" {
 * FPDF_RESULT FPDFBitmap_FillRect(FPDF_BITMAP bitmap,
 *                                 int left,
 *                                 int top,
 *                                 int width,
 *                                 int height,
 *                                 unsigned long color);
 * }
 * }
 * <p>
 * {@snippet lang = c :
 * extern "C" {
 * void * FPDFBitmap_GetBuffer(FPDF_BITMAP bitmap);
 * }
 * }
 * <p>
 * {@snippet lang = c :
 * extern "C" {
 * void FPDFBitmap_Destroy(FPDF_BITMAP bitmap);
 * }
 * }
 */
public class Pdfium extends Pdfium$shared {

    /**
     * Package-private and empty: every member is static, so no instance is needed.
     */
    Pdfium() {
    }

    static final Arena LIBRARY_ARENA = Arena.ofAuto();

    /**
     * Symbols are looked up first in libraries loaded through this class's loader (System.load or
     * System.loadLibrary), then in the platform's default libraries. The PDFium library must be
     * loaded that way before any nested holder below is first touched. Otherwise findOrThrow fails
     * while that holder initializes.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

    /**
     * Holder class: its statics initialize only on first use of this one function. Each symbol is
     * therefore looked up and linked lazily, and a missing symbol breaks only the functions that
     * need it. A NoSuchElementException from findOrThrow surfaces as ExceptionInInitializerError
     * on the first call and as NoClassDefFoundError on every later call.
     */
    private static class FPDF_InitLibraryWithConfig {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            C_POINTER
        );

        /**
         * Runs once, when the holder initializes. It throws NoSuchElementException if no loaded
         * library exports the symbol.
         */
        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("FPDF_InitLibraryWithConfig");

        /**
         * Linked once and shared by every call to this function, so there is no per-call linking
         * cost.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang = c :
     * extern "C" {
     * void FPDF_InitLibraryWithConfig(const struct FPDF_LIBRARY_CONFIG_ * config);
     * }
     * }
     */
    public static FunctionDescriptor FPDF_InitLibraryWithConfig$descriptor() {
        return FPDF_InitLibraryWithConfig.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang = c :
     * extern "C" {
     * void FPDF_InitLibraryWithConfig(const struct FPDF_LIBRARY_CONFIG_ * config);
     * }
     * }
     */
    public static MethodHandle FPDF_InitLibraryWithConfig$handle() {
        // The raw handle bypasses tracing and the exception wrapping. Callers using it must call
        // invokeExact with exactly (MemorySegment)void.
        return FPDF_InitLibraryWithConfig.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang = c :
     * extern "C" {
     * void FPDF_InitLibraryWithConfig(const struct FPDF_LIBRARY_CONFIG_ * config);
     * }
     * }
     */
    public static MemorySegment FPDF_InitLibraryWithConfig$address() {
        return FPDF_InitLibraryWithConfig.ADDR;
    }

    /**
     * {@snippet lang = c :
     * extern "C" {
     * void FPDF_InitLibraryWithConfig(const struct FPDF_LIBRARY_CONFIG_ * config);
     * }
     * }
     */
    public static void FPDF_InitLibraryWithConfig(java.lang.foreign.MemorySegment config) {
        // The holder is first touched here, before the try. A lookup or link failure therefore
        // escapes as an initialization error, whatever the catch clauses below handle.
        var mh$ = FPDF_InitLibraryWithConfig.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_InitLibraryWithConfig", config);
            }
            // invokeExact needs the call's static type to match the handle exactly: one
            // MemorySegment argument and a void result. Changing the parameter type throws
            // WrongMethodTypeException at run time.
            mh$.invokeExact(config);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    /**
     * Exposed as a variadic invoker because the C prototype has an empty parameter list. For the
     * plain zero-argument call, build one with makeInvoker() and no layouts. Keep and reuse it,
     * because each makeInvoker call links a fresh downcall handle.
     */
    public static class FPDF_DestroyLibrary {
        private static final FunctionDescriptor BASE_DESC = FunctionDescriptor.ofVoid(
        );

        private static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("FPDF_DestroyLibrary");

        /**
         * The unspread downcall handle, typed by the full descriptor. apply goes through the
         * spreader instead.
         */
        private final MethodHandle handle;
        private final FunctionDescriptor descriptor;
        private final MethodHandle spreader;

        private FPDF_DestroyLibrary(MethodHandle handle, FunctionDescriptor descriptor, MethodHandle spreader) {
            this.handle = handle;
            this.descriptor = descriptor;
            this.spreader = spreader;
        }

        /**
         * The layouts given here fix the count and carrier types of the arguments that apply must
         * later receive. Passing none yields a call with no arguments.
         */
        public static FPDF_DestroyLibrary makeInvoker(MemoryLayout... variadicLayouts) {
            // appendArgumentLayouts returns a new descriptor and leaves BASE_DESC unchanged.
            // Invokers built with different layouts therefore don't affect each other.
            final FunctionDescriptor fullDesc$ = BASE_DESC.appendArgumentLayouts(variadicLayouts);
            // The base descriptor has no fixed parameters, so the variadic index is 0 and every
            // supplied layout is treated as a variadic argument.
            final Linker.Option varargsIndex = Linker.Option.firstVariadicArg(BASE_DESC.argumentLayouts().size());
            final MethodHandle downcallHandle$ = Linker.nativeLinker().downcallHandle(ADDR, fullDesc$, varargsIndex);
            // The spreader takes one Object[] whose length must equal variadicLayouts.length. A
            // length mismatch throws IllegalArgumentException, and an element that doesn't fit its
            // layout's carrier type throws ClassCastException.
            final MethodHandle spreader = downcallHandle$.asSpreader(Object[].class, variadicLayouts.length);
            return new FPDF_DestroyLibrary(downcallHandle$, fullDesc$, spreader);
        }

        /**
         * Address for:
         * {@snippet lang = c :
         * extern "C" {
         * void FPDF_DestroyLibrary();
         * }
         * }
         */
        public static MemorySegment address() {
            return FPDF_DestroyLibrary.ADDR;
        }

        /**
         * Downcall method handle for:
         * {@snippet lang = c :
         * extern "C" {
         * void FPDF_DestroyLibrary();
         * }
         * }
         */
        public MethodHandle handle() {
            return handle;
        }

        /**
         * Descriptor for:
         * {@snippet lang = c :
         * extern "C" {
         * void FPDF_DestroyLibrary();
         * }
         * }
         */
        public FunctionDescriptor descriptor() {
            return descriptor;
        }

        /**
         * Spreading variadic invoker for:
         * {@snippet lang = c :
         * extern "C" {
         * void FPDF_DestroyLibrary();
         * }
         * }
         * (Compatible with {@linkplain #descriptor()}).
         */
        public void apply(java.lang.Object... varargs$) {
            var mh$ = spreader;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("FPDF_DestroyLibrary", varargs$);
                }
                // invokeExact matches here because the spreader's type is exactly (Object[])void,
                // whatever layouts were given.
                mh$.invokeExact(varargs$);
            } catch (IllegalArgumentException | ClassCastException ex) {
                throw ex;
            } catch (Throwable x) {
                throw new AssertionError("should not reach here", x);
            }
        }
    }

    private static class FPDF_LoadDocument {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_POINTER,
            C_POINTER,
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("FPDF_LoadDocument");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_DOCUMENT FPDF_LoadDocument(FPDF_STRING file_path,
     *                                 FPDF_BYTESTRING password);
     * }
     * }
     */
    public static FunctionDescriptor FPDF_LoadDocument$descriptor() {
        return FPDF_LoadDocument.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_DOCUMENT FPDF_LoadDocument(FPDF_STRING file_path,
     *                                 FPDF_BYTESTRING password);
     * }
     * }
     */
    public static MethodHandle FPDF_LoadDocument$handle() {
        return FPDF_LoadDocument.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_DOCUMENT FPDF_LoadDocument(FPDF_STRING file_path,
     *                                 FPDF_BYTESTRING password);
     * }
     * }
     */
    public static MemorySegment FPDF_LoadDocument$address() {
        return FPDF_LoadDocument.ADDR;
    }

    /**
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_DOCUMENT FPDF_LoadDocument(FPDF_STRING file_path,
     *                                 FPDF_BYTESTRING password);
     * }
     * }
     */
    public static MemorySegment FPDF_LoadDocument(MemorySegment file_path, MemorySegment password) {
        var mh$ = FPDF_LoadDocument.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_LoadDocument", file_path, password);
            }
            // The cast fixes the return type that invokeExact checks against. The result is the
            // native document pointer, and its address() is 0 when loading fails.
            return (MemorySegment)mh$.invokeExact(file_path, password);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class FPDF_LoadMemDocument {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_POINTER,
            C_POINTER,
            C_INT,
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("FPDF_LoadMemDocument");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_DOCUMENT FPDF_LoadMemDocument(const void * data_buf,
     *                                    int size,
     *                                    FPDF_BYTESTRING password);
     * }
     * }
     */
    public static FunctionDescriptor FPDF_LoadMemDocument$descriptor() {
        return FPDF_LoadMemDocument.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_DOCUMENT FPDF_LoadMemDocument(const void * data_buf,
     *                                    int size,
     *                                    FPDF_BYTESTRING password);
     * }
     * }
     */
    public static MethodHandle FPDF_LoadMemDocument$handle() {
        return FPDF_LoadMemDocument.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_DOCUMENT FPDF_LoadMemDocument(const void * data_buf,
     *                                    int size,
     *                                    FPDF_BYTESTRING password);
     * }
     * }
     */
    public static MemorySegment FPDF_LoadMemDocument$address() {
        return FPDF_LoadMemDocument.ADDR;
    }

    /**
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_DOCUMENT FPDF_LoadMemDocument(const void * data_buf,
     *                                    int size,
     *                                    FPDF_BYTESTRING password);
     * }
     * }
     */
    public static MemorySegment FPDF_LoadMemDocument(MemorySegment data_buf, int size, MemorySegment password) {
        // size is a C int, so a buffer of 2^31 bytes or more cannot be described. Narrowing a long
        // byte size wraps: (int) 3_000_000_000L is -1_294_967_296. PDFium keeps reading data_buf
        // after this call returns, so the segment's arena must stay open until FPDF_CloseDocument.
        var mh$ = FPDF_LoadMemDocument.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_LoadMemDocument", data_buf, size, password);
            }
            return (MemorySegment)mh$.invokeExact(data_buf, size, password);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class FPDF_GetPageCount {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("FPDF_GetPageCount");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang = c :
     * extern "C" {
     * int FPDF_GetPageCount(FPDF_DOCUMENT document);
     * }
     * }
     */
    public static FunctionDescriptor FPDF_GetPageCount$descriptor() {
        return FPDF_GetPageCount.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang = c :
     * extern "C" {
     * int FPDF_GetPageCount(FPDF_DOCUMENT document);
     * }
     * }
     */
    public static MethodHandle FPDF_GetPageCount$handle() {
        return FPDF_GetPageCount.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang = c :
     * extern "C" {
     * int FPDF_GetPageCount(FPDF_DOCUMENT document);
     * }
     * }
     */
    public static MemorySegment FPDF_GetPageCount$address() {
        return FPDF_GetPageCount.ADDR;
    }

    /**
     * {@snippet lang = c :
     * extern "C" {
     * int FPDF_GetPageCount(FPDF_DOCUMENT document);
     * }
     * }
     */
    public static int FPDF_GetPageCount(MemorySegment document) {
        // A document whose address() is 0 must not be passed here. Check the load result first.
        var mh$ = FPDF_GetPageCount.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_GetPageCount", document);
            }
            return (int)mh$.invokeExact(document);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class FPDF_LoadPage {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_POINTER,
            C_POINTER,
            C_INT
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("FPDF_LoadPage");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_PAGE FPDF_LoadPage(FPDF_DOCUMENT document,
     *                         int page_index);
     * }
     * }
     */
    public static FunctionDescriptor FPDF_LoadPage$descriptor() {
        return FPDF_LoadPage.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_PAGE FPDF_LoadPage(FPDF_DOCUMENT document,
     *                         int page_index);
     * }
     * }
     */
    public static MethodHandle FPDF_LoadPage$handle() {
        return FPDF_LoadPage.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_PAGE FPDF_LoadPage(FPDF_DOCUMENT document,
     *                         int page_index);
     * }
     * }
     */
    public static MemorySegment FPDF_LoadPage$address() {
        return FPDF_LoadPage.ADDR;
    }

    /**
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_PAGE FPDF_LoadPage(FPDF_DOCUMENT document,
     *                         int page_index);
     * }
     * }
     */
    public static MemorySegment FPDF_LoadPage(MemorySegment document, int page_index) {
        // page_index is zero-based, from 0 to FPDF_GetPageCount(document) - 1. The returned
        // segment's address() is 0 when the page cannot be loaded.
        var mh$ = FPDF_LoadPage.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_LoadPage", document, page_index);
            }
            return (MemorySegment)mh$.invokeExact(document, page_index);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class FPDF_GetPageWidth {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_DOUBLE,
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("FPDF_GetPageWidth");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang = c :
     * extern "C" {
     * double FPDF_GetPageWidth(FPDF_PAGE page);
     * }
     * }
     */
    public static FunctionDescriptor FPDF_GetPageWidth$descriptor() {
        return FPDF_GetPageWidth.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang = c :
     * extern "C" {
     * double FPDF_GetPageWidth(FPDF_PAGE page);
     * }
     * }
     */
    public static MethodHandle FPDF_GetPageWidth$handle() {
        return FPDF_GetPageWidth.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang = c :
     * extern "C" {
     * double FPDF_GetPageWidth(FPDF_PAGE page);
     * }
     * }
     */
    public static MemorySegment FPDF_GetPageWidth$address() {
        return FPDF_GetPageWidth.ADDR;
    }

    /**
     * {@snippet lang = c :
     * extern "C" {
     * double FPDF_GetPageWidth(FPDF_PAGE page);
     * }
     * }
     */
    public static double FPDF_GetPageWidth(MemorySegment page) {
        // Page sizes are in PDF points, 1/72 inch. To size a bitmap, scale by dpi / 72: 612 x 792
        // points at 144 dpi is 1224 x 1584 pixels. Round fractional results before
        // FPDFBitmap_Create, which takes ints.
        var mh$ = FPDF_GetPageWidth.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_GetPageWidth", page);
            }
            return (double)mh$.invokeExact(page);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class FPDF_GetPageHeight {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_DOUBLE,
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("FPDF_GetPageHeight");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang = c :
     * extern "C" {
     * double FPDF_GetPageHeight(FPDF_PAGE page);
     * }
     * }
     */
    public static FunctionDescriptor FPDF_GetPageHeight$descriptor() {
        return FPDF_GetPageHeight.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang = c :
     * extern "C" {
     * double FPDF_GetPageHeight(FPDF_PAGE page);
     * }
     * }
     */
    public static MethodHandle FPDF_GetPageHeight$handle() {
        return FPDF_GetPageHeight.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang = c :
     * extern "C" {
     * double FPDF_GetPageHeight(FPDF_PAGE page);
     * }
     * }
     */
    public static MemorySegment FPDF_GetPageHeight$address() {
        return FPDF_GetPageHeight.ADDR;
    }

    /**
     * {@snippet lang = c :
     * extern "C" {
     * double FPDF_GetPageHeight(FPDF_PAGE page);
     * }
     * }
     */
    public static double FPDF_GetPageHeight(MemorySegment page) {
        // Same units as FPDF_GetPageWidth: points, 1/72 inch. A page with rotation may report
        // width and height swapped relative to its unrotated box.
        var mh$ = FPDF_GetPageHeight.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_GetPageHeight", page);
            }
            return (double)mh$.invokeExact(page);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class FPDF_RenderPageBitmap {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            C_POINTER,
            C_POINTER,
            C_INT,
            C_INT,
            C_INT,
            C_INT,
            C_INT,
            C_INT
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("FPDF_RenderPageBitmap");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang = c :
     * extern "C" {
     * void FPDF_RenderPageBitmap(FPDF_BITMAP bitmap,
     *                            FPDF_PAGE page,
     *                            int start_x,
     *                            int start_y,
     *                            int size_x,
     *                            int size_y,
     *                            int rotate,
     *                            int flags);
     * }
     * }
     */
    public static FunctionDescriptor FPDF_RenderPageBitmap$descriptor() {
        return FPDF_RenderPageBitmap.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang = c :
     * extern "C" {
     * void FPDF_RenderPageBitmap(FPDF_BITMAP bitmap,
     *                            FPDF_PAGE page,
     *                            int start_x,
     *                            int start_y,
     *                            int size_x,
     *                            int size_y,
     *                            int rotate,
     *                            int flags);
     * }
     * }
     */
    public static MethodHandle FPDF_RenderPageBitmap$handle() {
        return FPDF_RenderPageBitmap.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang = c :
     * extern "C" {
     * void FPDF_RenderPageBitmap(FPDF_BITMAP bitmap,
     *                            FPDF_PAGE page,
     *                            int start_x,
     *                            int start_y,
     *                            int size_x,
     *                            int size_y,
     *                            int rotate,
     *                            int flags);
     * }
     * }
     */
    public static MemorySegment FPDF_RenderPageBitmap$address() {
        return FPDF_RenderPageBitmap.ADDR;
    }

    /**
     * {@snippet lang = c :
     * extern "C" {
     * void FPDF_RenderPageBitmap(FPDF_BITMAP bitmap,
     *                            FPDF_PAGE page,
     *                            int start_x,
     *                            int start_y,
     *                            int size_x,
     *                            int size_y,
     *                            int rotate,
     *                            int flags);
     * }
     * }
     */
    public static void FPDF_RenderPageBitmap(MemorySegment bitmap, MemorySegment page, int start_x, int start_y, int size_x, int size_y, int rotate, int flags) {
        // start_x, start_y, size_x and size_y are in bitmap pixels. rotate counts clockwise
        // quarter turns, 0 to 3. The page is drawn over the existing bitmap contents, so fill the
        // bitmap first with FPDFBitmap_FillRect if a background is wanted.
        var mh$ = FPDF_RenderPageBitmap.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_RenderPageBitmap", bitmap, page, start_x, start_y, size_x, size_y, rotate, flags);
            }
            mh$.invokeExact(bitmap, page, start_x, start_y, size_x, size_y, rotate, flags);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class FPDF_ClosePage {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("FPDF_ClosePage");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang = c :
     * extern "C" {
     * void FPDF_ClosePage(FPDF_PAGE page);
     * }
     * }
     */
    public static FunctionDescriptor FPDF_ClosePage$descriptor() {
        return FPDF_ClosePage.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang = c :
     * extern "C" {
     * void FPDF_ClosePage(FPDF_PAGE page);
     * }
     * }
     */
    public static MethodHandle FPDF_ClosePage$handle() {
        return FPDF_ClosePage.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang = c :
     * extern "C" {
     * void FPDF_ClosePage(FPDF_PAGE page);
     * }
     * }
     */
    public static MemorySegment FPDF_ClosePage$address() {
        return FPDF_ClosePage.ADDR;
    }

    /**
     * {@snippet lang = c :
     * extern "C" {
     * void FPDF_ClosePage(FPDF_PAGE page);
     * }
     * }
     */
    public static void FPDF_ClosePage(MemorySegment page) {
        // Close every page before calling FPDF_CloseDocument on its document. The page segment
        // must not be passed to PDFium afterwards.
        var mh$ = FPDF_ClosePage.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_ClosePage", page);
            }
            mh$.invokeExact(page);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class FPDF_CloseDocument {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("FPDF_CloseDocument");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang = c :
     * extern "C" {
     * void FPDF_CloseDocument(FPDF_DOCUMENT document);
     * }
     * }
     */
    public static FunctionDescriptor FPDF_CloseDocument$descriptor() {
        return FPDF_CloseDocument.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang = c :
     * extern "C" {
     * void FPDF_CloseDocument(FPDF_DOCUMENT document);
     * }
     * }
     */
    public static MethodHandle FPDF_CloseDocument$handle() {
        return FPDF_CloseDocument.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang = c :
     * extern "C" {
     * void FPDF_CloseDocument(FPDF_DOCUMENT document);
     * }
     * }
     */
    public static MemorySegment FPDF_CloseDocument$address() {
        return FPDF_CloseDocument.ADDR;
    }

    /**
     * {@snippet lang = c :
     * extern "C" {
     * void FPDF_CloseDocument(FPDF_DOCUMENT document);
     * }
     * }
     */
    public static void FPDF_CloseDocument(MemorySegment document) {
        // All pages loaded from this document must already be closed. Any memory buffer it was
        // loaded from may be released only after this call.
        var mh$ = FPDF_CloseDocument.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_CloseDocument", document);
            }
            mh$.invokeExact(document);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class FPDFBitmap_Create {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_POINTER,
            C_INT,
            C_INT,
            C_INT
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("FPDFBitmap_Create");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_BITMAP FPDFBitmap_Create(int width,
     *                               int height,
     *                               int alpha);
     * }
     * }
     */
    public static FunctionDescriptor FPDFBitmap_Create$descriptor() {
        return FPDFBitmap_Create.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_BITMAP FPDFBitmap_Create(int width,
     *                               int height,
     *                               int alpha);
     * }
     * }
     */
    public static MethodHandle FPDFBitmap_Create$handle() {
        return FPDFBitmap_Create.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_BITMAP FPDFBitmap_Create(int width,
     *                               int height,
     *                               int alpha);
     * }
     * }
     */
    public static MemorySegment FPDFBitmap_Create$address() {
        return FPDFBitmap_Create.ADDR;
    }

    /**
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_BITMAP FPDFBitmap_Create(int width,
     *                               int height,
     *                               int alpha);
     * }
     * }
     */
    public static MemorySegment FPDFBitmap_Create(int width, int height, int alpha) {
        // A nonzero alpha requests an alpha channel. The returned segment's address() is 0 when
        // the bitmap cannot be created. Each successful result must eventually go to
        // FPDFBitmap_Destroy.
        var mh$ = FPDFBitmap_Create.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDFBitmap_Create", width, height, alpha);
            }
            return (MemorySegment)mh$.invokeExact(width, height, alpha);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class FPDFBitmap_FillRect {
        /**
         * C unsigned long has no unsigned layout. C_LONG carries the same bits, and its Java
         * carrier is long, as the wrapper's parameter must match for invokeExact.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER,
            C_INT,
            C_INT,
            C_INT,
            C_INT,
            C_LONG
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("FPDFBitmap_FillRect");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_RESULT FPDFBitmap_FillRect(FPDF_BITMAP bitmap,
     *                                 int left,
     *                                 int top,
     *                                 int width,
     *                                 int height,
     *                                 unsigned long color);
     * }
     * }
     */
    public static FunctionDescriptor FPDFBitmap_FillRect$descriptor() {
        return FPDFBitmap_FillRect.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_RESULT FPDFBitmap_FillRect(FPDF_BITMAP bitmap,
     *                                 int left,
     *                                 int top,
     *                                 int width,
     *                                 int height,
     *                                 unsigned long color);
     * }
     * }
     */
    public static MethodHandle FPDFBitmap_FillRect$handle() {
        return FPDFBitmap_FillRect.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_RESULT FPDFBitmap_FillRect(FPDF_BITMAP bitmap,
     *                                 int left,
     *                                 int top,
     *                                 int width,
     *                                 int height,
     *                                 unsigned long color);
     * }
     * }
     */
    public static MemorySegment FPDFBitmap_FillRect$address() {
        return FPDFBitmap_FillRect.ADDR;
    }

    /**
     * {@snippet lang = c :
     * extern "C" {
     * FPDF_RESULT FPDFBitmap_FillRect(FPDF_BITMAP bitmap,
     *                                 int left,
     *                                 int top,
     *                                 int width,
     *                                 int height,
     *                                 unsigned long color);
     * }
     * }
     */
    public static int FPDFBitmap_FillRect(MemorySegment bitmap, int left, int top, int width, int height, long color) {
        // Widening an int color sign-extends it: 0xFFFFFFFF becomes -1L, which sets all 64 bits.
        // Pass 0xFFFFFFFFL instead so the upper 32 bits stay 0.
        var mh$ = FPDFBitmap_FillRect.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDFBitmap_FillRect", bitmap, left, top, width, height, color);
            }
            return (int)mh$.invokeExact(bitmap, left, top, width, height, color);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class FPDFBitmap_GetBuffer {
        /**
         * The argument is the bitmap handle, and the result is the raw pixel pointer.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_POINTER,
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("FPDFBitmap_GetBuffer");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang = c :
     * extern "C" {
     * void * FPDFBitmap_GetBuffer(FPDF_BITMAP bitmap);
     * }
     * }
     */
    public static FunctionDescriptor FPDFBitmap_GetBuffer$descriptor() {
        return FPDFBitmap_GetBuffer.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang = c :
     * extern "C" {
     * void * FPDFBitmap_GetBuffer(FPDF_BITMAP bitmap);
     * }
     * }
     */
    public static MethodHandle FPDFBitmap_GetBuffer$handle() {
        return FPDFBitmap_GetBuffer.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang = c :
     * extern "C" {
     * void * FPDFBitmap_GetBuffer(FPDF_BITMAP bitmap);
     * }
     * }
     */
    public static MemorySegment FPDFBitmap_GetBuffer$address() {
        return FPDFBitmap_GetBuffer.ADDR;
    }

    /**
     * {@snippet lang = c :
     * extern "C" {
     * void * FPDFBitmap_GetBuffer(FPDF_BITMAP bitmap);
     * }
     * }
     */
    public static MemorySegment FPDFBitmap_GetBuffer(MemorySegment bitmap) {
        // The returned segment points into memory owned by the bitmap and is valid only until
        // FPDFBitmap_Destroy. Its length comes from C_POINTER, not from the bitmap. Reinterpret it
        // to stride times height before reading; for example, a stride of 400 bytes and a height
        // of 50 give 20,000 bytes.
        var mh$ = FPDFBitmap_GetBuffer.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDFBitmap_GetBuffer", bitmap);
            }
            return (MemorySegment)mh$.invokeExact(bitmap);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class FPDFBitmap_Destroy {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("FPDFBitmap_Destroy");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang = c :
     * extern "C" {
     * void FPDFBitmap_Destroy(FPDF_BITMAP bitmap);
     * }
     * }
     */
    public static FunctionDescriptor FPDFBitmap_Destroy$descriptor() {
        return FPDFBitmap_Destroy.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang = c :
     * extern "C" {
     * void FPDFBitmap_Destroy(FPDF_BITMAP bitmap);
     * }
     * }
     */
    public static MethodHandle FPDFBitmap_Destroy$handle() {
        return FPDFBitmap_Destroy.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang = c :
     * extern "C" {
     * void FPDFBitmap_Destroy(FPDF_BITMAP bitmap);
     * }
     * }
     */
    public static MemorySegment FPDFBitmap_Destroy$address() {
        return FPDFBitmap_Destroy.ADDR;
    }

    /**
     * {@snippet lang = c :
     * extern "C" {
     * void FPDFBitmap_Destroy(FPDF_BITMAP bitmap);
     * }
     * }
     */
    public static void FPDFBitmap_Destroy(MemorySegment bitmap) {
        // Frees the pixel memory behind FPDFBitmap_GetBuffer, so segments obtained from it must
        // not be read after this call.
        var mh$ = FPDFBitmap_Destroy.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDFBitmap_Destroy", bitmap);
            }
            mh$.invokeExact(bitmap);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }
}
