package de.zalrarix.core.pdf.pdfium.win_x64;

import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

public class Pdfium extends Pdfium$shared {

    /**
     * All members are static, and the package-private constructor keeps code outside this package
     * from making instances.
     */
    Pdfium() {
    }

    /**
     * An automatic arena frees its memory only once the arena is unreachable. Held in a static
     * final field, it stays reachable as long as this class is loaded.
     */
    static final Arena LIBRARY_ARENA = Arena.ofAuto();
    /**
     * loaderLookup only sees libraries that were loaded through System.load or System.loadLibrary
     * by this class's loader. The pdfium library must be loaded that way before any holder class
     * initializes, or every symbol lookup fails. The default lookup is only a fallback for the
     * platform's own C libraries.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());

    /**
     * Each function's descriptor, address and handle sit in a private static holder class, so the
     * symbol is looked up on first use and not when Pdfium loads. If the library lacks the symbol,
     * findOrThrow fails during that class's initialization. The first call then throws
     * ExceptionInInitializerError, and every later call throws NoClassDefFoundError.
     */
    private static class FPDF_InitLibraryWithConfig {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            Pdfium.C_POINTER
        );
    
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_InitLibraryWithConfig");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * void FPDF_InitLibraryWithConfig(const FPDF_LIBRARY_CONFIG *config)
     * }
     */
    public static FunctionDescriptor FPDF_InitLibraryWithConfig$descriptor() {
        return FPDF_InitLibraryWithConfig.DESC;
    }
    
    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * void FPDF_InitLibraryWithConfig(const FPDF_LIBRARY_CONFIG *config)
     * }
     */
    public static MethodHandle FPDF_InitLibraryWithConfig$handle() {
        return FPDF_InitLibraryWithConfig.HANDLE;
    }
    
    /**
     * Address for:
     * {@snippet lang=c :
     * void FPDF_InitLibraryWithConfig(const FPDF_LIBRARY_CONFIG *config)
     * }
     */
    public static MemorySegment FPDF_InitLibraryWithConfig$address() {
        return FPDF_InitLibraryWithConfig.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * void FPDF_InitLibraryWithConfig(const FPDF_LIBRARY_CONFIG *config)
     * }
     */
    public static void FPDF_InitLibraryWithConfig(MemorySegment config) {
        // The handle is read into a local so that invokeExact is called on a value whose type the
        // call site fixes exactly.
        var mh$ = FPDF_InitLibraryWithConfig.HANDLE;
        try {
            // The trace call builds a varargs array and boxes the arguments, so it runs only when
            // TRACE_DOWNCALLS is set.
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_InitLibraryWithConfig", config);
            }
            // FPDF_InitLibraryWithConfig must run before any other FPDF_ call. Pass
            // MemorySegment.NULL, not Java null, where C expects a NULL config.
            mh$.invokeExact(config);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable x$) {
         throw new AssertionError("should not reach here", x$);
        }
    }
    
    /**
     * Unlike the other functions, this one is exposed as an invoker object. Each makeInvoker call
     * links a new handle with extra trailing argument layouts.
     */
    public static class FPDF_DestroyLibrary {
        private static final FunctionDescriptor BASE_DESC = FunctionDescriptor.ofVoid(
        );
        
        private static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_DestroyLibrary");
        
        private final MethodHandle handle;
        private final FunctionDescriptor descriptor;
        private final MethodHandle spreader;
        
        private FPDF_DestroyLibrary(MethodHandle handle, FunctionDescriptor descriptor,
                MethodHandle spreader) {
            this.handle = handle;
            this.descriptor = descriptor;
            this.spreader = spreader;
        }
        
        /**
         * Creates an invoker which can be used to call a downcall method handle
         * with a set of variable arguments laid out by {@code layouts}.
         * @return an invoker which can be used to call this function with a set of variable arguments laid out by {@code layouts}.
         * @param layouts variable arguments layouts, appended to the base layouts.
         */
        public static FPDF_DestroyLibrary makeInvoker(MemoryLayout... layouts) {
            var $desc = BASE_DESC.appendArgumentLayouts(layouts);
            // BASE_DESC has no arguments, so variadic arguments start at index 0.
            Linker.Option firstVariadicArg = Linker.Option.firstVariadicArg(BASE_DESC.argumentLayouts().size());
            var $mh = Linker.nativeLinker().downcallHandle(ADDR, $desc, firstVariadicArg);
            // The spreader takes one Object[] whose length must equal layouts.length. A call with
            // a different count fails with IllegalArgumentException.
            MethodHandle spreader = $mh.asSpreader(Object[].class, layouts.length);
            return new FPDF_DestroyLibrary($mh, $desc, spreader);
        }
        
        /**
         * The address of this function
         */
        public static MemorySegment address() {
            return ADDR;
        }
        
        /**
         * The method handle for this function
         */
        public MethodHandle handle() {
            return handle;
        }
        
        /**
         * The function descriptor for this function
         */
        public FunctionDescriptor descriptor() {
            return descriptor;
        }
        
        /**
         * {@snippet lang=c :
         * void FPDF_DestroyLibrary()
         * }
         */
        public void apply(Object... args) {
            // FPDF_DestroyLibrary should be the last PDFium call, after every page, document and
            // bitmap has been released.
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("FPDF_DestroyLibrary", args);
                }
                // Only IllegalArgumentException and ClassCastException pass through here. Any
                // other throwable, including other runtime exceptions and errors, comes out as
                // AssertionError.
                spreader.invokeExact(args);
            } catch (IllegalArgumentException | ClassCastException ex) {
                throw ex;
            } catch (Throwable x$) {
                throw new AssertionError("should not reach here", x$);
            }
        }
    }

    private static class FPDF_LoadDocument {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Pdfium.C_POINTER,
            Pdfium.C_POINTER,
            Pdfium.C_POINTER
        );
    
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_LoadDocument");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * FPDF_DOCUMENT FPDF_LoadDocument(FPDF_STRING file_path, FPDF_BYTESTRING password)
     * }
     */
    public static FunctionDescriptor FPDF_LoadDocument$descriptor() {
        return FPDF_LoadDocument.DESC;
    }
    
    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * FPDF_DOCUMENT FPDF_LoadDocument(FPDF_STRING file_path, FPDF_BYTESTRING password)
     * }
     */
    public static MethodHandle FPDF_LoadDocument$handle() {
        return FPDF_LoadDocument.HANDLE;
    }
    
    /**
     * Address for:
     * {@snippet lang=c :
     * FPDF_DOCUMENT FPDF_LoadDocument(FPDF_STRING file_path, FPDF_BYTESTRING password)
     * }
     */
    public static MemorySegment FPDF_LoadDocument$address() {
        return FPDF_LoadDocument.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * FPDF_DOCUMENT FPDF_LoadDocument(FPDF_STRING file_path, FPDF_BYTESTRING password)
     * }
     */
    public static MemorySegment FPDF_LoadDocument(MemorySegment file_path, MemorySegment password) {
        // Pages loaded from the returned document must be closed with FPDF_ClosePage before
        // FPDF_CloseDocument is called on it.
        var mh$ = FPDF_LoadDocument.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_LoadDocument", file_path, password);
            }
            // The cast is part of invokeExact's symbolic type. Without it the call site returns
            // Object, and the call fails with WrongMethodTypeException. A failed load comes back
            // as a segment whose address() is 0, not as Java null.
            return (java.lang.foreign.MemorySegment)mh$.invokeExact(file_path, password);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable x$) {
         throw new AssertionError("should not reach here", x$);
        }
    }

    /**
     * data_buf is passed to a handle linked without Linker.Option.critical. It must therefore be
     * native memory; a heap segment is rejected with IllegalArgumentException.
     */
    private static class FPDF_LoadMemDocument {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Pdfium.C_POINTER,
            Pdfium.C_POINTER,
            Pdfium.C_INT,
            Pdfium.C_POINTER
        );
    
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_LoadMemDocument");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * FPDF_DOCUMENT FPDF_LoadMemDocument(const void *data_buf, int32_t size, FPDF_BYTESTRING password)
     * }
     */
    public static FunctionDescriptor FPDF_LoadMemDocument$descriptor() {
        return FPDF_LoadMemDocument.DESC;
    }
    
    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * FPDF_DOCUMENT FPDF_LoadMemDocument(const void *data_buf, int32_t size, FPDF_BYTESTRING password)
     * }
     */
    public static MethodHandle FPDF_LoadMemDocument$handle() {
        return FPDF_LoadMemDocument.HANDLE;
    }
    
    /**
     * Address for:
     * {@snippet lang=c :
     * FPDF_DOCUMENT FPDF_LoadMemDocument(const void *data_buf, int32_t size, FPDF_BYTESTRING password)
     * }
     */
    public static MemorySegment FPDF_LoadMemDocument$address() {
        return FPDF_LoadMemDocument.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * FPDF_DOCUMENT FPDF_LoadMemDocument(const void *data_buf, int32_t size, FPDF_BYTESTRING password)
     * }
     */
    public static MemorySegment FPDF_LoadMemDocument(MemorySegment data_buf, int size, MemorySegment password) {
        // PDFium reads from data_buf for the life of the document. Its memory must stay alive
        // until FPDF_CloseDocument, so an arena closed earlier leaves the document pointing at
        // freed memory.
        var mh$ = FPDF_LoadMemDocument.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_LoadMemDocument", data_buf, size, password);
            }
            // size is an int32_t. A buffer of Integer.MAX_VALUE bytes or more cannot be described,
            // and the caller must narrow data_buf.byteSize() to int before calling.
            return (java.lang.foreign.MemorySegment)mh$.invokeExact(data_buf, size, password);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable x$) {
         throw new AssertionError("should not reach here", x$);
        }
    }

    private static class FPDF_GetPageCount {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Pdfium.C_INT,
            Pdfium.C_POINTER
        );
    
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_GetPageCount");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * int32_t FPDF_GetPageCount(FPDF_DOCUMENT document)
     * }
     */
    public static FunctionDescriptor FPDF_GetPageCount$descriptor() {
        return FPDF_GetPageCount.DESC;
    }
    
    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * int32_t FPDF_GetPageCount(FPDF_DOCUMENT document)
     * }
     */
    public static MethodHandle FPDF_GetPageCount$handle() {
        return FPDF_GetPageCount.HANDLE;
    }
    
    /**
     * Address for:
     * {@snippet lang=c :
     * int32_t FPDF_GetPageCount(FPDF_DOCUMENT document)
     * }
     */
    public static MemorySegment FPDF_GetPageCount$address() {
        return FPDF_GetPageCount.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * int32_t FPDF_GetPageCount(FPDF_DOCUMENT document)
     * }
     */
    public static int FPDF_GetPageCount(MemorySegment document) {
        var mh$ = FPDF_GetPageCount.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_GetPageCount", document);
            }
            // The result bounds page_index for FPDF_LoadPage. Valid indices run from 0 to count -
            // 1, so a document with 3 pages accepts 0, 1 and 2.
            return (int)mh$.invokeExact(document);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable x$) {
         throw new AssertionError("should not reach here", x$);
        }
    }

    private static class FPDF_LoadPage {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Pdfium.C_POINTER,
            Pdfium.C_POINTER,
            Pdfium.C_INT
        );
    
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_LoadPage");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * FPDF_PAGE FPDF_LoadPage(FPDF_DOCUMENT document, int32_t page_index)
     * }
     */
    public static FunctionDescriptor FPDF_LoadPage$descriptor() {
        return FPDF_LoadPage.DESC;
    }
    
    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * FPDF_PAGE FPDF_LoadPage(FPDF_DOCUMENT document, int32_t page_index)
     * }
     */
    public static MethodHandle FPDF_LoadPage$handle() {
        return FPDF_LoadPage.HANDLE;
    }
    
    /**
     * Address for:
     * {@snippet lang=c :
     * FPDF_PAGE FPDF_LoadPage(FPDF_DOCUMENT document, int32_t page_index)
     * }
     */
    public static MemorySegment FPDF_LoadPage$address() {
        return FPDF_LoadPage.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * FPDF_PAGE FPDF_LoadPage(FPDF_DOCUMENT document, int32_t page_index)
     * }
     */
    public static MemorySegment FPDF_LoadPage(MemorySegment document, int page_index) {
        var mh$ = FPDF_LoadPage.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_LoadPage", document, page_index);
            }
            // A bad index or a failed load comes back as a segment with address() 0. Each non-null
            // page must be passed to FPDF_ClosePage exactly once.
            return (java.lang.foreign.MemorySegment)mh$.invokeExact(document, page_index);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable x$) {
         throw new AssertionError("should not reach here", x$);
        }
    }

    private static class FPDF_GetPageWidth {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                Pdfium.C_DOUBLE,
                Pdfium.C_POINTER
        );

        public static final MemorySegment ADDR =
                Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_GetPageWidth");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * double FPDF_GetPageWidth(FPDF_PAGE page)
     * }
     */
    public static FunctionDescriptor FPDF_GetPageWidth$descriptor() {
        return FPDF_GetPageWidth.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * double FPDF_GetPageWidth(FPDF_PAGE page)
     * }
     */
    public static MethodHandle FPDF_GetPageWidth$handle() {
        return FPDF_GetPageWidth.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * double FPDF_GetPageWidth(FPDF_PAGE page)
     * }
     */
    public static MemorySegment FPDF_GetPageWidth$address() {
        return FPDF_GetPageWidth.ADDR;
    }

    /**
     * {@snippet lang=c :
     * double FPDF_GetPageWidth(FPDF_PAGE page)
     * }
     */
    public static double FPDF_GetPageWidth(MemorySegment page) {
        // The width is in PDF points of 1/72 inch. The pixel width for a render at a given dpi is
        // width * dpi / 72, so 612 points at 150 dpi is 1275 pixels.
        var mh$ = FPDF_GetPageWidth.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_GetPageWidth", page);
            }
            return (double)mh$.invokeExact(page);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x$) {
            throw new AssertionError("should not reach here", x$);
        }
    }

    private static class FPDF_GetPageHeight {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                Pdfium.C_DOUBLE,
                Pdfium.C_POINTER
        );

        public static final MemorySegment ADDR =
                Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_GetPageHeight");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * double FPDF_GetPageHeight(FPDF_PAGE page)
     * }
     */
    public static FunctionDescriptor FPDF_GetPageHeight$descriptor() {
        return FPDF_GetPageHeight.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * double FPDF_GetPageHeight(FPDF_PAGE page)
     * }
     */
    public static MethodHandle FPDF_GetPageHeight$handle() {
        return FPDF_GetPageHeight.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * double FPDF_GetPageHeight(FPDF_PAGE page)
     * }
     */
    public static MemorySegment FPDF_GetPageHeight$address() {
        return FPDF_GetPageHeight.ADDR;
    }

    /**
     * {@snippet lang=c :
     * double FPDF_GetPageHeight(FPDF_PAGE page)
     * }
     */
    public static double FPDF_GetPageHeight(MemorySegment page) {
        // The height is in points like the width, so 792 points at 150 dpi is 1650 pixels.
        var mh$ = FPDF_GetPageHeight.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_GetPageHeight", page);
            }
            return (double)mh$.invokeExact(page);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x$) {
            throw new AssertionError("should not reach here", x$);
        }
    }

    /**
     * The handle takes the bitmap first and the page second, followed by six int32 values in the
     * order start_x, start_y, size_x, size_y, rotate, flags. Swapping two ints still links and
     * runs, because every one of them has the same layout.
     */
    private static class FPDF_RenderPageBitmap {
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
    
        public static final MemorySegment ADDR =
            Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_RenderPageBitmap");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * void FPDF_RenderPageBitmap(FPDF_BITMAP bitmap, FPDF_PAGE page, int32_t start_x, int32_t start_y, int32_t size_x, int32_t size_y, int32_t rotate, int32_t flags)
     * }
     */
    public static FunctionDescriptor FPDF_RenderPageBitmap$descriptor() {
        return FPDF_RenderPageBitmap.DESC;
    }
    
    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * void FPDF_RenderPageBitmap(FPDF_BITMAP bitmap, FPDF_PAGE page, int32_t start_x, int32_t start_y, int32_t size_x, int32_t size_y, int32_t rotate, int32_t flags)
     * }
     */
    public static MethodHandle FPDF_RenderPageBitmap$handle() {
        return FPDF_RenderPageBitmap.HANDLE;
    }
    
    /**
     * Address for:
     * {@snippet lang=c :
     * void FPDF_RenderPageBitmap(FPDF_BITMAP bitmap, FPDF_PAGE page, int32_t start_x, int32_t start_y, int32_t size_x, int32_t size_y, int32_t rotate, int32_t flags)
     * }
     */
    public static MemorySegment FPDF_RenderPageBitmap$address() {
        return FPDF_RenderPageBitmap.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * void FPDF_RenderPageBitmap(FPDF_BITMAP bitmap, FPDF_PAGE page, int32_t start_x, int32_t start_y, int32_t size_x, int32_t size_y, int32_t rotate, int32_t flags)
     * }
     */
    public static void FPDF_RenderPageBitmap(MemorySegment bitmap, MemorySegment page, int start_x, int start_y, int size_x, int size_y, int rotate, int flags) {
        var mh$ = FPDF_RenderPageBitmap.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_RenderPageBitmap", bitmap, page, start_x, start_y, size_x, size_y, rotate, flags);
            }
            // size_x and size_y are pixels, not points. rotate counts quarter turns clockwise from
            // 0 to 3. The bitmap must be at least start_x + size_x by start_y + size_y pixels to
            // hold the whole page.
            mh$.invokeExact(bitmap, page, start_x, start_y, size_x, size_y, rotate, flags);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable x$) {
         throw new AssertionError("should not reach here", x$);
        }
    }

    private static class FPDF_ClosePage {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                Pdfium.C_POINTER
        );

        public static final MemorySegment ADDR =
                Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_ClosePage");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * void FPDF_ClosePage(FPDF_PAGE page)
     * }
     */
    public static FunctionDescriptor FPDF_ClosePage$descriptor() {
        return FPDF_ClosePage.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * void FPDF_ClosePage(FPDF_PAGE page)
     * }
     */
    public static MethodHandle FPDF_ClosePage$handle() {
        return FPDF_ClosePage.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * void FPDF_ClosePage(FPDF_PAGE page)
     * }
     */
    public static MemorySegment FPDF_ClosePage$address() {
        return FPDF_ClosePage.ADDR;
    }

    /**
     * {@snippet lang=c :
     * void FPDF_ClosePage(FPDF_PAGE page)
     * }
     */
    public static void FPDF_ClosePage(MemorySegment page) {
        var mh$ = FPDF_ClosePage.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_ClosePage", page);
            }
            // The page handle must not be used after this call.
            mh$.invokeExact(page);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x$) {
            throw new AssertionError("should not reach here", x$);
        }
    }

    private static class FPDF_CloseDocument {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                Pdfium.C_POINTER
        );

        public static final MemorySegment ADDR =
                Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDF_CloseDocument");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * void FPDF_CloseDocument(FPDF_DOCUMENT document)
     * }
     */
    public static FunctionDescriptor FPDF_CloseDocument$descriptor() {
        return FPDF_CloseDocument.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * void FPDF_CloseDocument(FPDF_DOCUMENT document)
     * }
     */
    public static MethodHandle FPDF_CloseDocument$handle() {
        return FPDF_CloseDocument.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * void FPDF_CloseDocument(FPDF_DOCUMENT document)
     * }
     */
    public static MemorySegment FPDF_CloseDocument$address() {
        return FPDF_CloseDocument.ADDR;
    }

    /**
     * {@snippet lang=c :
     * void FPDF_CloseDocument(FPDF_DOCUMENT document)
     * }
     */
    public static void FPDF_CloseDocument(MemorySegment document) {
        var mh$ = FPDF_CloseDocument.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDF_CloseDocument", document);
            }
            // Closing the document while its pages are still open, or using it after this call,
            // leaves stale native handles.
            mh$.invokeExact(document);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x$) {
            throw new AssertionError("should not reach here", x$);
        }
    }

    private static class FPDFBitmap_Create {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                Pdfium.C_POINTER,
                Pdfium.C_INT,
                Pdfium.C_INT,
                Pdfium.C_INT
        );

        public static final MemorySegment ADDR =
                Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDFBitmap_Create");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * FPDF_BITMAP FPDFBitmap_Create(int width, int height, int alpha)
     * }
     */
    public static FunctionDescriptor FPDFBitmap_Create$descriptor() {
        return FPDFBitmap_Create.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * FPDF_BITMAP FPDFBitmap_Create(int width, int height, int alpha)
     * }
     */
    public static MethodHandle FPDFBitmap_Create$handle() {
        return FPDFBitmap_Create.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * FPDF_BITMAP FPDFBitmap_Create(int width, int height, int alpha)
     * }
     */
    public static MemorySegment FPDFBitmap_Create$address() {
        return FPDFBitmap_Create.ADDR;
    }

    /**
     * {@snippet lang=c :
     * FPDF_BITMAP FPDFBitmap_Create(int width, int height, int alpha)
     * }
     */
    public static MemorySegment FPDFBitmap_Create(int width, int height, int alpha) {
        // Each pixel takes 4 bytes and rows are width * 4 bytes apart. A 1275 x 1650 bitmap
        // therefore needs 1275 * 4 * 1650 = 8,415,000 bytes. Allocation failure comes back as a
        // segment with address() 0.
        var mh$ = FPDFBitmap_Create.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDFBitmap_Create", width, height, alpha);
            }
            return (java.lang.foreign.MemorySegment)mh$.invokeExact(width, height, alpha);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x$) {
            throw new AssertionError("should not reach here", x$);
        }
    }

    private static class FPDFBitmap_FillRect {
        /**
         * On Windows x64 a C long is 32 bits. invokeExact needs the handle's type to match the
         * Java call exactly, so C_LONG must carry int here for the int color to be accepted.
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

        public static final MemorySegment ADDR =
                Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDFBitmap_FillRect");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * int32_t FPDFBitmap_FillRect(FPDF_BITMAP bitmap, int32_t left, int32_t top, int32_t width, int32_t height, unsigned long color)
     * }
     */
    public static FunctionDescriptor FPDFBitmap_FillRect$descriptor() {
        return FPDFBitmap_FillRect.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * int32_t FPDFBitmap_FillRect(FPDF_BITMAP bitmap, int32_t left, int32_t top, int32_t width, int32_t height, unsigned long color)
     * }
     */
    public static MethodHandle FPDFBitmap_FillRect$handle() {
        return FPDFBitmap_FillRect.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * int32_t FPDFBitmap_FillRect(FPDF_BITMAP bitmap, int32_t left, int32_t top, int32_t width, int32_t height, unsigned long color)
     * }
     */
    public static MemorySegment FPDFBitmap_FillRect$address() {
        return FPDFBitmap_FillRect.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int32_t FPDFBitmap_FillRect(FPDF_BITMAP bitmap, int32_t left, int32_t top, int32_t width, int32_t height, unsigned long color)
     * }
     */
    public static int FPDFBitmap_FillRect(MemorySegment bitmap, int left, int top, int width, int height, int color) {
        var mh$ = FPDFBitmap_FillRect.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDFBitmap_FillRect", bitmap, left, top, width, height, color);
            }
            // The color bits pass through unchanged. A value with the top bit set, such as
            // 0xFF000000, is negative as a Java int but arrives in C as the same unsigned 32-bit
            // pattern.
            return (int)mh$.invokeExact(bitmap, left, top, width, height, color);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x$) {
            throw new AssertionError("should not reach here", x$);
        }
    }

    private static class FPDFBitmap_GetBuffer {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                Pdfium.C_POINTER,
                Pdfium.C_POINTER
        );

        public static final MemorySegment ADDR =
                Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDFBitmap_GetBuffer");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * void *FPDFBitmap_GetBuffer(FPDF_BITMAP bitmap)
     * }
     */
    public static FunctionDescriptor FPDFBitmap_GetBuffer$descriptor() {
        return FPDFBitmap_GetBuffer.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * void *FPDFBitmap_GetBuffer(FPDF_BITMAP bitmap)
     * }
     */
    public static MethodHandle FPDFBitmap_GetBuffer$handle() {
        return FPDFBitmap_GetBuffer.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * void *FPDFBitmap_GetBuffer(FPDF_BITMAP bitmap)
     * }
     */
    public static MemorySegment FPDFBitmap_GetBuffer$address() {
        return FPDFBitmap_GetBuffer.ADDR;
    }

    /**
     * {@snippet lang=c :
     * void *FPDFBitmap_GetBuffer(FPDF_BITMAP bitmap)
     * }
     */
    public static MemorySegment FPDFBitmap_GetBuffer(MemorySegment bitmap) {
        // The returned pointer is valid only until FPDFBitmap_Destroy. Pixel data read through it
        // after that points at freed memory.
        var mh$ = FPDFBitmap_GetBuffer.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDFBitmap_GetBuffer", bitmap);
            }
            // Reading the pixels depends on the layout FPDFBitmap_Create uses: rows of width * 4
            // bytes, height rows in all.
            return (java.lang.foreign.MemorySegment)mh$.invokeExact(bitmap);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x$) {
            throw new AssertionError("should not reach here", x$);
        }
    }

    private static class FPDFBitmap_Destroy {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                Pdfium.C_POINTER
        );

        public static final MemorySegment ADDR =
                Pdfium.SYMBOL_LOOKUP.findOrThrow("FPDFBitmap_Destroy");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * void FPDFBitmap_Destroy(FPDF_BITMAP bitmap)
     * }
     */
    public static FunctionDescriptor FPDFBitmap_Destroy$descriptor() {
        return FPDFBitmap_Destroy.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * void FPDFBitmap_Destroy(FPDF_BITMAP bitmap)
     * }
     */
    public static MethodHandle FPDFBitmap_Destroy$handle() {
        return FPDFBitmap_Destroy.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * void FPDFBitmap_Destroy(FPDF_BITMAP bitmap)
     * }
     */
    public static MemorySegment FPDFBitmap_Destroy$address() {
        return FPDFBitmap_Destroy.ADDR;
    }

    /**
     * {@snippet lang=c :
     * void FPDFBitmap_Destroy(FPDF_BITMAP bitmap)
     * }
     */
    public static void FPDFBitmap_Destroy(MemorySegment bitmap) {
        var mh$ = FPDFBitmap_Destroy.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FPDFBitmap_Destroy", bitmap);
            }
            // The bitmap and its buffer must not be used after this call, and each bitmap is
            // destroyed once.
            mh$.invokeExact(bitmap);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x$) {
            throw new AssertionError("should not reach here", x$);
        }
    }
}
