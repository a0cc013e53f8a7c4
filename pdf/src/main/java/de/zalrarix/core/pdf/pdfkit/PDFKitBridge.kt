package de.zalrarix.core.pdf.pdfkit

import de.zalrarix.core.logging.logging

import java.lang.foreign.Arena
import java.lang.foreign.FunctionDescriptor
import java.lang.foreign.Linker
import java.lang.foreign.MemorySegment
import java.lang.foreign.SymbolLookup
import java.lang.foreign.ValueLayout
import java.lang.invoke.MethodHandle

/**
 * Bridge to macOS PDFKit using the Foreign Function & Memory API.
 *
 * This class provides low-level access to Objective-C PDFKit methods
 * from Kotlin/JVM using the Java Foreign Function & Memory API.
 *
 * Supported Configurations:
 * - macOS on ARM64 (Apple Silicon)
 * - macOS on x86_64 (Intel-based Macs)
 *
 * Requirements:
 * - Foreign Function & Memory API
 * - PDFKit framework available
 */
object PDFKitBridge {
    private val log = logging()

    private val linker = Linker.nativeLinker()
    /**
     * The libraries are looked up in this arena and stay loaded as long as it lives. Because the
     * arena is shared, it may be used from any thread. Short-lived copies such as names, PDF bytes
     * and rect buffers go into a confined arena that is closed right after the call.
     */
    private val arena = Arena.ofShared()

    // Platform and architecture detection
    private val isMacOS: Boolean = System.getProperty("os.name").lowercase().contains("mac")
    private val osArch: String = System.getProperty("os.arch").lowercase()
    /**
     * JVMs report Apple Silicon as either "aarch64" or "arm64", and Intel as "x86_64" or "amd64".
     */
    private val isARM64: Boolean = (osArch == "aarch64" || osArch == "arm64")
    private val isX86_64: Boolean = (osArch == "x86_64" || osArch == "amd64")

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this check runs
     * before any dylib is opened below. It must stay above the library lookups. A throw here
     * surfaces as ExceptionInInitializerError on first access to PDFKitBridge.
     */
    init {
        if (!isMacOS) {
            throw IllegalArgumentException(
                "Unsupported operating system: ${System.getProperty("os.name")}. " +
                "This implementation requires a macOS operating system."
            )
        }
        if (!isARM64 && !isX86_64) {
            throw IllegalArgumentException(
                "Unsupported architecture: $osArch. " +
                "This implementation requires ARM64 or x86_64."
            )
        }
        log.debug { "PDFKitBridge initialized for architecture: $osArch (ARM64: $isARM64, x86_64: $isX86_64)" }
    }

    // Load Objective-C runtime and Foundation framework
    private val objcLibrary: SymbolLookup = SymbolLookup.libraryLookup("/usr/lib/libobjc.A.dylib", arena)
    private val foundationLibrary: SymbolLookup = SymbolLookup.libraryLookup(
        "/System/Library/Frameworks/Foundation.framework/Foundation",
        arena
    )
    /**
     * AppKit, PDFKit and Foundation are loaded only so their Objective-C classes get registered.
     * objc_getClass finds only classes from images already loaded, so getClass("PDFDocument") or
     * getClass("NSBitmapImageRep") depends on these lookups even though no symbol is looked up in
     * them.
     */
    private val appKitLibrary: SymbolLookup = SymbolLookup.libraryLookup(
        "/System/Library/Frameworks/AppKit.framework/AppKit",
        arena
    )
    private val pdfKitLibrary: SymbolLookup = SymbolLookup.libraryLookup(
        "/System/Library/Frameworks/PDFKit.framework/PDFKit",
        arena
    )
    private val coreGraphicsLibrary: SymbolLookup = SymbolLookup.libraryLookup(
        "/System/Library/Frameworks/CoreGraphics.framework/CoreGraphics",
        arena
    )

    // Core Objective-C runtime functions
    private val objc_getClass: MethodHandle = findFunction(
        objcLibrary,
        "objc_getClass",
        FunctionDescriptor.of(ValueLayout.ADDRESS, ValueLayout.ADDRESS)
    )

    private val sel_registerName: MethodHandle = findFunction(
        objcLibrary,
        "sel_registerName",
        FunctionDescriptor.of(ValueLayout.ADDRESS, ValueLayout.ADDRESS)
    )

    private val objc_msgSend: MethodHandle = findFunction(
        objcLibrary,
        "objc_msgSend",
        FunctionDescriptor.of(ValueLayout.ADDRESS, ValueLayout.ADDRESS, ValueLayout.ADDRESS)
    )

    /**
     * objc_msgSend is called with the signature of the target method, so the same symbol gets its
     * own downcall handle for each argument and return shape. A handle whose descriptor does not
     * match the method's real types passes or reads the wrong registers.
     */
    private val objc_msgSend_long: MethodHandle = findFunction(
        objcLibrary,
        "objc_msgSend",
        FunctionDescriptor.of(ValueLayout.JAVA_LONG, ValueLayout.ADDRESS, ValueLayout.ADDRESS)
    )

    private val objc_msgSend_ptr: MethodHandle = findFunction(
        objcLibrary,
        "objc_msgSend",
        FunctionDescriptor.of(ValueLayout.ADDRESS, ValueLayout.ADDRESS, ValueLayout.ADDRESS, ValueLayout.ADDRESS)
    )

    // Special handling for NSRect/CGRect returns (architecture-specific)
    // ARM64: Returns structs in registers (standard objc_msgSend)
    // x86_64: Returns large structs via objc_msgSend_stret
    private val objc_msgSend_stret: MethodHandle? = if (isX86_64) {
        try {
            findFunction(
                objcLibrary,
                "objc_msgSend_stret",
                FunctionDescriptor.ofVoid(
                    ValueLayout.ADDRESS, // return struct
                    ValueLayout.ADDRESS, // self
                    ValueLayout.ADDRESS, // selector
                    ValueLayout.JAVA_INT // parameter
                )
            )
        } catch (e: Exception) {
            log.error(e) { "Warning: objc_msgSend_stret not found on x86_64, falling back to objc_msgSend" }
            null
        }
    } else {
        null // ARM64 doesn't use objc_msgSend_stret
    }

    // CoreGraphics functions for colors
    private val CGColorCreateSRGB: MethodHandle = findFunction(
        coreGraphicsLibrary,
        "CGColorCreateSRGB",
        FunctionDescriptor.of(
            ValueLayout.ADDRESS,
            ValueLayout.JAVA_DOUBLE, ValueLayout.JAVA_DOUBLE, ValueLayout.JAVA_DOUBLE, ValueLayout.JAVA_DOUBLE
        )
    )

    private val CGContextSetFillColorWithColor: MethodHandle = findFunction(
        coreGraphicsLibrary,
        "CGContextSetFillColorWithColor",
        FunctionDescriptor.ofVoid(ValueLayout.ADDRESS, ValueLayout.ADDRESS)
    )

    private val CGContextFillRect: MethodHandle = findFunction(
        coreGraphicsLibrary,
        "CGContextFillRect",
        FunctionDescriptor.ofVoid(
            ValueLayout.ADDRESS,
            CGRectLayout.layout
        )
    )

    /**
     * Helper function to find an Objective-C runtime function.
     */
    private fun findFunction(
        library: SymbolLookup,
        name: String,
        descriptor: FunctionDescriptor
    ): MethodHandle {
        // Symbols are resolved while the object initializes, so one missing function makes the
        // whole object unusable.
        val symbol = library.find(name)
            .orElseThrow { UnsupportedOperationException("Function $name not found") }
        return linker.downcallHandle(symbol, descriptor)
    }

    /**
     * Get platform and architecture information for debugging.
     *
     * @return String with platform details (architecture, OS version, Java version)
     */
    fun getPlatformInfo(): String {
        return buildString {
            appendLine("Platform Information:")
            appendLine("  Architecture: $osArch")
            appendLine("  Is ARM64: $isARM64")
            appendLine("  Is x86_64: $isX86_64")
            appendLine("  objc_msgSend_stret available: ${objc_msgSend_stret != null}")
            appendLine("  Java Version: ${System.getProperty("java.version")}")
            appendLine("  OS: ${System.getProperty("os.name")} ${System.getProperty("os.version")}")
        }
    }

    /**
     * Get architecture name for debugging/logging.
     */
    fun getArchitecture(): String = when {
        isARM64 -> "ARM64"
        isX86_64 -> "x86_64"
        else -> osArch
    }

    /**
     * Helper function to get an Objective-C class by name.
     */
    private fun getClass(name: String): MemorySegment {
        // allocateFrom writes a NUL-terminated UTF-8 copy of the name for the C call. An unknown
        // class name yields a segment at address 0.
        return Arena.ofConfined().use { objc_getClass.invoke(it.allocateFrom(name)) as MemorySegment }
    }

    /**
     * Helper function to register an Objective-C selector.
     */
    private fun getSelector(name: String): MemorySegment {
        // sel_registerName returns the same selector for the same name, so registering it on every
        // call is idempotent. It keeps its own copy of the name.
        return Arena.ofConfined().use { sel_registerName.invoke(it.allocateFrom(name)) as MemorySegment }
    }

    /**
     * Helper function to send a message to an Objective-C object (no args, returns object).
     */
    private fun msgSend(obj: MemorySegment, selector: String): MemorySegment {
        val sel = getSelector(selector)
        return objc_msgSend.invoke(obj, sel) as MemorySegment
    }

    /**
     * Helper function to send a message to an Objective-C object (no args, returns long).
     */
    private fun msgSendLong(obj: MemorySegment, selector: String): Long {
        val sel = getSelector(selector)
        return objc_msgSend_long.invoke(obj, sel) as Long
    }

    /**
     * Helper function to send a message to an Objective-C object (one pointer arg, returns object).
     */
    private fun msgSendPtr(obj: MemorySegment, selector: String, arg: MemorySegment): MemorySegment {
        val sel = getSelector(selector)
        return objc_msgSend_ptr.invoke(obj, sel, arg) as MemorySegment
    }

    /**
     * Create a PDFKit document from PDF bytes.
     *
     * @param pdfBytes The PDF file bytes
     * @return Handle to PDFDocument (must call releasePDFDocument when done)
     */
    fun createPDFDocument(pdfBytes: ByteArray): PDFDocumentHandle {
        // Allocate memory for PDF bytes
        val copyArena = Arena.ofConfined()
        val dataSegment = copyArena.allocate(pdfBytes.size.toLong())
        // initWithBytes:length: copies the bytes into the NSData, so the NSData does not depend on
        // this segment after the call, and the copy is freed right after it.
        MemorySegment.copy(pdfBytes, 0, dataSegment, ValueLayout.JAVA_BYTE, 0, pdfBytes.size)

        // Create NSData from bytes
        val nsDataClass = getClass("NSData")
        val nsDataAlloc = msgSend(nsDataClass, "alloc")

        // initWithBytes:length:
        val initBytesLengthSel = getSelector("initWithBytes:length:")
        // This signature differs from the cached handles, so a new downcall handle is built on
        // every call.
        val initDescriptor = FunctionDescriptor.of(
            ValueLayout.ADDRESS,
            ValueLayout.ADDRESS,
            ValueLayout.ADDRESS,
            ValueLayout.ADDRESS,
            ValueLayout.JAVA_LONG
        )
        val initHandle = findFunction(objcLibrary, "objc_msgSend", initDescriptor)
        val nsData = initHandle.invoke(nsDataAlloc, initBytesLengthSel, dataSegment, pdfBytes.size.toLong()) as MemorySegment
        copyArena.close()

        if (nsData.address() == 0L) {
            throw IllegalStateException("Failed to create NSData from PDF bytes")
        }

        // Create PDFDocument from NSData
        val pdfDocClass = getClass("PDFDocument")
        // initWithData: returns nil for bytes PDFKit cannot parse. That case is caught by the
        // check below.
        val pdfDoc = msgSendPtr(
            msgSend(pdfDocClass, "alloc"),
            "initWithData:",
            nsData
        )
        // The PDFDocument retains the data it needs, so the NSData from alloc/init is released here
        // on both outcomes.
        msgSend(nsData, "release")

        if (pdfDoc.address() == 0L) {
            throw IllegalStateException("Failed to create PDFDocument - invalid PDF data")
        }

        // PDFDocument comes from alloc/init and is owned by the caller. It must be balanced by
        // exactly one releasePDFDocument.
        return PDFDocumentHandle(pdfDoc)
    }

    /**
     * Get the page count of a PDF document.
     */
    fun getPageCount(document: PDFDocumentHandle): Int {
        if (document.segment.address() == 0L) {
            throw IllegalStateException("Invalid PDFDocument handle")
        }
        return msgSendLong(document.segment, "pageCount").toInt()
    }

    /**
     * Get a page from the PDF document.
     *
     * @param document The PDFDocument
     * @param index Zero-based page index
     * @return Handle to PDFPage
     */
    fun getPageAtIndex(document: PDFDocumentHandle, index: Int): PDFPageHandle {
        if (document.segment.address() == 0L) {
            throw IllegalStateException("Invalid PDFDocument handle")
        }

        val sel = getSelector("pageAtIndex:")
        val descriptor = FunctionDescriptor.of(
            ValueLayout.ADDRESS,
            ValueLayout.ADDRESS,
            ValueLayout.ADDRESS,
            ValueLayout.JAVA_LONG
        )
        val handle = findFunction(objcLibrary, "objc_msgSend", descriptor)
        // Pages are not retained here, so a page handle must not be used after its document is
        // released.
        val page = handle.invoke(document.segment, sel, index.toLong()) as MemorySegment

        if (page.address() == 0L) {
            throw IllegalStateException("Failed to get page at index $index")
        }

        return PDFPageHandle(page)
    }

    /**
     * Get the bounds of a PDF page for a specific box type.
     *
     * @param page The PDFPage
     * @param boxType Box type (kPDFDisplayBoxMediaBox = 0, etc.)
     * @return CGRect with bounds
     */
    fun getBoundsForBox(page: PDFPageHandle, boxType: Int): CGRect {
        val sel = getSelector("boundsForBox:")

        // Use stret on x86_64, regular msgSend on ARM64
        return if (!isARM64 && objc_msgSend_stret != null) {
            Arena.ofConfined().use { rectArena ->
                val rectSegment = rectArena.allocate(CGRectLayout.layout)
                objc_msgSend_stret.invoke(rectSegment, page.segment, sel, boxType)
                CGRectLayout.read(rectSegment)
            }
        } else {
            // ARM64: struct returned in registers
            val descriptor = FunctionDescriptor.of(
                CGRectLayout.layout,
                ValueLayout.ADDRESS,
                ValueLayout.ADDRESS,
                ValueLayout.JAVA_INT
            )
            val handle = findFunction(objcLibrary, "objc_msgSend", descriptor)
            // Struct returns need an allocator as the first argument
            val tempArena = Arena.ofConfined()
            try {
                val result = handle.invoke(tempArena, page.segment, sel, boxType) as MemorySegment
                CGRectLayout.read(result)
            } finally {
                tempArena.close()
            }
        }
    }

    /**
     * Get the rotation of a PDF page.
     *
     * @param page The PDFPage
     * @return Rotation in degrees (0, 90, 180, 270)
     */
    fun getPageRotation(page: PDFPageHandle): Int {
        return msgSendLong(page.segment, "rotation").toInt()
    }

    /**
     * Set the rotation of a PDF page.
     *
     * @param page The PDFPage
     * @param rotation Rotation in degrees (0, 90, 180, 270)
     */
    fun setPageRotation(page: PDFPageHandle, rotation: Int) {
        val sel = getSelector("setRotation:")
        val descriptor = FunctionDescriptor.ofVoid(
            ValueLayout.ADDRESS,
            ValueLayout.ADDRESS,
            ValueLayout.JAVA_INT
        )
        val objc_msgSend_int = findFunction(objcLibrary, "objc_msgSend", descriptor)
        objc_msgSend_int.invoke(page.segment, sel, rotation)
    }

    /**
     * Create NSBitmapImageRep for rendering.
     *
     * @param width Bitmap width in pixels
     * @param height Bitmap height in pixels
     * @return Handle to NSBitmapImageRep
     */
    fun createBitmapImageRep(width: Int, height: Int): NSBitmapImageRepHandle {
        val bitmapClass = getClass("NSBitmapImageRep")
        val bitmap = msgSend(bitmapClass, "alloc")

        // Create NSString for color space
        val colorSpaceClass = getClass("NSString")
        // initWithUTF8String: copies the C string, so its arena is closed right after the call.
        val colorSpaceNamePtr = Arena.ofConfined().use { nameArena ->
            msgSendPtr(
                msgSend(colorSpaceClass, "alloc"),
                "initWithUTF8String:",
                nameArena.allocateFrom("NSDeviceRGBColorSpace")
            )
        }

        // initWithBitmapDataPlanes:pixelsWide:pixelsHigh:bitsPerSample:samplesPerPixel:hasAlpha:isPlanar:colorSpaceName:bytesPerRow:bitsPerPixel:
        val sel = getSelector("initWithBitmapDataPlanes:pixelsWide:pixelsHigh:bitsPerSample:samplesPerPixel:hasAlpha:isPlanar:colorSpaceName:bytesPerRow:bitsPerPixel:")
        val descriptor = FunctionDescriptor.of(
            ValueLayout.ADDRESS,     // return
            ValueLayout.ADDRESS,     // self (bitmap)
            ValueLayout.ADDRESS,     // selector
            ValueLayout.ADDRESS,     // bitmapDataPlanes (NULL = auto-allocate)
            ValueLayout.JAVA_LONG,   // pixelsWide
            ValueLayout.JAVA_LONG,   // pixelsHigh
            ValueLayout.JAVA_LONG,   // bitsPerSample
            ValueLayout.JAVA_LONG,   // samplesPerPixel
            ValueLayout.JAVA_BYTE,   // hasAlpha (BOOL)
            ValueLayout.JAVA_BYTE,   // isPlanar (BOOL)
            ValueLayout.ADDRESS,     // colorSpaceName
            ValueLayout.JAVA_LONG,   // bytesPerRow (0 = auto)
            ValueLayout.JAVA_LONG    // bitsPerPixel (0 = auto)
        )
        val handle = findFunction(objcLibrary, "objc_msgSend", descriptor)
        // NULL planes make AppKit allocate the pixel buffer. 8 bits × 4 samples gives 32 bits per
        // pixel, and getBytesPerPixel then returns 4. Zero bytesPerRow lets AppKit pick the
        // stride, so read it back with getBytesPerRow instead of assuming width × 4.
        val result = handle.invoke(
            bitmap, sel,
            MemorySegment.NULL,  // bitmapDataPlanes
            width.toLong(),
            height.toLong(),
            8L,                   // bitsPerSample
            4L,                   // samplesPerPixel (RGBA)
            1.toByte(),           // hasAlpha = YES
            0.toByte(),           // isPlanar = NO
            colorSpaceNamePtr,
            0L,                   // bytesPerRow (auto)
            0L                    // bitsPerPixel (auto)
        ) as MemorySegment
        // The bitmap rep keeps its own reference to the colour space name.
        msgSend(colorSpaceNamePtr, "release")

        // Set size (in points)
        val setSizeSel = getSelector("setSize:")
        val setSizeDescriptor = FunctionDescriptor.ofVoid(
            ValueLayout.ADDRESS,     // self
            ValueLayout.ADDRESS,     // selector
            ValueLayout.JAVA_DOUBLE, // width
            ValueLayout.JAVA_DOUBLE  // height
        )
        val setSizeHandle = findFunction(objcLibrary, "objc_msgSend", setSizeDescriptor)
        // The size in points equals the pixel size, so one point maps to one pixel. For example,
        // an 800×600 bitmap gets a size of 800×600 points.
        setSizeHandle.invoke(result, setSizeSel, width.toDouble(), height.toDouble())

        // The bitmap rep comes from alloc/init and is owned by the caller. It must be balanced by
        // exactly one releaseBitmapImageRep.
        return NSBitmapImageRepHandle(result)
    }

    /**
     * Create NSGraphicsContext for bitmap.
     */
    fun createGraphicsContext(bitmapRep: NSBitmapImageRepHandle): NSGraphicsContextHandle {
        val contextClass = getClass("NSGraphicsContext")
        val sel = getSelector("graphicsContextWithBitmapImageRep:")
        val context = objc_msgSend_ptr.invoke(contextClass, sel, bitmapRep.segment) as MemorySegment

        // Set as current context
        val setCurrentSel = getSelector("setCurrentContext:")
        // NSGraphicsContext's current context is per thread, so this only affects the calling
        // thread.
        objc_msgSend_ptr.invoke(contextClass, setCurrentSel, context)

        return NSGraphicsContextHandle(context)
    }

    /**
     * Get CGContext from NSGraphicsContext.
     */
    fun getCGContext(graphicsContext: NSGraphicsContextHandle): CGContextHandle {
        val cgContext = msgSend(graphicsContext.segment, "CGContext")
        return CGContextHandle(cgContext)
    }

    /**
     * Fill a CGContext with white background.
     */
    fun fillRectWithWhite(cgContext: CGContextHandle, width: Int, height: Int) {
        // Set fill color
        CGContextSetFillColorWithColor.invoke(cgContext.segment, backgroundColor)

        // Fill rect
        Arena.ofConfined().use { rectArena ->
            val rectSegment = rectArena.allocate(CGRectLayout.layout)
            // CGContextFillRect uses the current CTM. Call this before translateCTM or scaleCTM so
            // that the rect covers exactly the bitmap.
            CGRectLayout.write(
                rectSegment,
                CGRect(0.0, 0.0, width.toDouble(), height.toDouble())
            )
            CGContextFillRect.invoke(cgContext.segment, rectSegment)
        }
    }

    /**
     * Translate CTM.
     */
    private val CGContextTranslateCTM: MethodHandle = findFunction(
        coreGraphicsLibrary,
        "CGContextTranslateCTM",
        FunctionDescriptor.ofVoid(
            ValueLayout.ADDRESS,
            ValueLayout.JAVA_DOUBLE,
            ValueLayout.JAVA_DOUBLE
        )
    )

    /**
     * Scale CTM.
     */
    private val CGContextScaleCTM: MethodHandle = findFunction(
        coreGraphicsLibrary,
        "CGContextScaleCTM",
        FunctionDescriptor.ofVoid(
            ValueLayout.ADDRESS,
            ValueLayout.JAVA_DOUBLE,
            ValueLayout.JAVA_DOUBLE
        )
    )

    // White color: CGColorCreateSRGB(1.0, 1.0, 1.0, 1.0), created once and reused as fill color
    private val backgroundColor: MemorySegment = CGColorCreateSRGB.invoke(1.0, 1.0, 1.0, 1.0) as MemorySegment

    /**
     * Translate the CTM (translation for coordinate system transformation).
     *
     * @param cgContext The CGContext
     * @param tx Translation in X direction
     * @param ty Translation in Y direction
     */
    fun translateCTM(cgContext: CGContextHandle, tx: Double, ty: Double) {
        // CTM changes accumulate. For example, after scaleCTM(2, 2), translateCTM(10, 0) shifts
        // drawing by 20 pixels.
        CGContextTranslateCTM.invoke(cgContext.segment, tx, ty)
    }

    /**
     * Scale the CTM (transformation of coordinate system).
     *
     * @param cgContext The CGContext
     * @param sx Scale in X direction
     * @param sy Scale in Y direction
     */
    fun scaleCTM(cgContext: CGContextHandle, sx: Double, sy: Double) {
        CGContextScaleCTM.invoke(cgContext.segment, sx, sy)
    }

    /**
     * Draw PDF page to a CGContext.
     */
    fun drawPageToContext(page: PDFPageHandle, cgContext: CGContextHandle, boxType: Int) {
        val sel = getSelector("drawWithBox:toContext:")
        val descriptor = FunctionDescriptor.ofVoid(
            ValueLayout.ADDRESS,
            ValueLayout.ADDRESS,
            ValueLayout.JAVA_INT,
            ValueLayout.ADDRESS
        )
        val handle = findFunction(objcLibrary, "objc_msgSend", descriptor)
        handle.invoke(page.segment, sel, boxType, cgContext.segment)
    }

    /**
     * Get bitmap dimensions.
     */
    fun getBitmapWidth(bitmapRep: NSBitmapImageRepHandle): Int {
        return msgSendLong(bitmapRep.segment, "pixelsWide").toInt()
    }

    fun getBitmapHeight(bitmapRep: NSBitmapImageRepHandle): Int {
        return msgSendLong(bitmapRep.segment, "pixelsHigh").toInt()
    }

    fun getBytesPerPixel(bitmapRep: NSBitmapImageRepHandle): Int {
        val bitsPerPixel = msgSendLong(bitmapRep.segment, "bitsPerPixel").toInt()
        // Integer division means 32 bits per pixel gives 4.
        return bitsPerPixel / 8
    }

    fun getBytesPerRow(bitmapRep: NSBitmapImageRepHandle): Int {
        return msgSendLong(bitmapRep.segment, "bytesPerRow").toInt()
    }

    /**
     * Get a pointer to the raw bitmap data.
     */
    fun getBitmapData(bitmapRep: NSBitmapImageRepHandle): MemorySegment {
        // The returned segment has zero length and points into memory owned by the bitmap rep.
        // Reinterpret it to bytesPerRow × height before reading, e.g. 400 × 300 = 120000 bytes,
        // and use it only while the rep is alive.
        return msgSend(bitmapRep.segment, "bitmapData")
    }

    /**
     * Get image representation from bitmap in specified image format.
     *
     * @param bitmapRep The NSBitmapImageRep
     * @param type Image file type constant (NSBitmapImageFileTypePNG = 4, NSBitmapImageFileTypeJPEG = 3, etc.)
     * @return Image data as byte array
     */
    fun getImageRepresentation(bitmapRep: NSBitmapImageRepHandle, type: Int): ByteArray {
        // representationUsingType:properties: with specified image type
        val sel = getSelector("representationUsingType:properties:")
        val dictClass = getClass("NSDictionary")
        // No properties are passed, so no encoder options such as a compression factor are set.
        val emptyDict = msgSend(dictClass, "dictionary")

        val descriptor = FunctionDescriptor.of(
            ValueLayout.ADDRESS,
            ValueLayout.ADDRESS,
            ValueLayout.ADDRESS,
            ValueLayout.JAVA_LONG,  // image file type
            ValueLayout.ADDRESS
        )
        val handle = findFunction(objcLibrary, "objc_msgSend", descriptor)
        val nsData = handle.invoke(bitmapRep.segment, sel, type.toLong(), emptyDict) as MemorySegment

        if (nsData.address() == 0L) {
            throw IllegalStateException("Failed to get image representation")
        }

        // Get bytes from NSData
        val length = msgSendLong(nsData, "length").toInt()
        // Empty data returns before asking for bytes, so an empty representation never reaches the
        // null-pointer check below.
        if (length == 0) {
            return ByteArray(0)
        }

        val bytesPtr = msgSend(nsData, "bytes")

        if (bytesPtr.address() == 0L) {
            throw IllegalStateException("Failed to get bytes from NSData")
        }

        // Copy bytes
        val bytesSegment = bytesPtr.reinterpret(length.toLong())
        val imageBytes = ByteArray(length)
        MemorySegment.copy(bytesSegment, ValueLayout.JAVA_BYTE, 0, imageBytes, 0, length)

        return imageBytes
    }

    /**
     * Release PDFDocument.
     */
    fun releasePDFDocument(document: PDFDocumentHandle) {
        // The document must be released exactly once. The handle and any pages taken from it are
        // unusable afterwards.
        msgSend(document.segment, "release")
    }

    /**
     * Release NSBitmapImageRep, together with its pixel buffer.
     */
    fun releaseBitmapImageRep(bitmapRep: NSBitmapImageRepHandle) {
        msgSend(bitmapRep.segment, "release")
    }
}
