package de.zalrarix.core.pdf.windatapdf

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/**
 * JNI bridge to `PDFPageRendererWin.dll`, the native Windows DLL.
 *
 * Intended for use only by [PDFPageRendererFactoryWinDataPdfImpl] and
 * [PDFPageRendererImpl]; this object should never be called directly from user code.
 *
 * The DLL must be loaded before any of the native functions are invoked — the
 * factory calls [load] when it is constructed.
 */
internal object WinDataPdfJni {

    /**
     * Loads `PDFPageRendererWin.dll` into the JVM process.
     *
     * Search order:
     * 1. [explicitPath] — if supplied, loads from that exact path.
     * 2. Next to the class files (IDE / build directory) — checks the directory
     *    containing this class for `PDFPageRendererWin.dll`.
     * 3. `System.loadLibrary` — lets the OS resolve the DLL from `java.library.path`
     *    or the system PATH.
     *
     * @param explicitPath Optional explicit path to the DLL file. `null` to use the automatic search.
     * @throws UnsatisfiedLinkError if the DLL cannot be found or loaded.
     */
    fun load(explicitPath: Path? = null) {
        // An explicit path must exist, otherwise IllegalArgumentException is thrown. No other
        // location is tried in that case.
        if (explicitPath != null) {
            require(Files.exists(explicitPath)) {
                "Explicit DLL path does not exist: ${explicitPath.toAbsolutePath()}"
            }
            System.load(explicitPath.toAbsolutePath().toString())
            return
        }

        // Try to locate the DLL next to the classes (IDE / build directory)
        val classResource = WinDataPdfJni::class.java.protectionDomain
            ?.codeSource
            ?.location
            ?.toURI()
            ?.let { Paths.get(it) }

        // If there is no protection domain, code source or location, the lookup next to the
        // classes is skipped.
        if (classResource != null) {
            // The location is either a JAR file, in which case its directory is searched, or a
            // class directory, which is searched itself.
            val baseDir = if (classResource.toFile().isFile) classResource.parent else classResource
            val candidate = baseDir.resolve("$DLL_NAME.dll")
            if (Files.exists(candidate)) {
                System.load(candidate.toAbsolutePath().toString())
                return
            }
        }

        // On Windows this maps to PDFPageRendererWin.dll. It throws UnsatisfiedLinkError if the
        // file is not found on java.library.path.
        System.loadLibrary(DLL_NAME)
    }

    // -------------------------------------------------------------------------
    // Native functions implemented in the DLL.
    // -------------------------------------------------------------------------

    @JvmStatic
    external fun nativeOpenDocument(pdfBytes: ByteArray): Long

    @JvmStatic
    external fun nativeGetPageCount(docHandle: Long): Int

    @JvmStatic
    external fun nativeCloseDocument(docHandle: Long)

    /**
     * The result is index 0 for width and index 1 for height.
     */
    @JvmStatic
    external fun nativeGetIntrinsicPageSize(
        docHandle: Long,
        pageIndex: Int,
        userRotation: Int
    ): DoubleArray  // [width, height]

    @JvmStatic
    external fun nativeRenderPage(
        docHandle: Long,
        pageIndex: Int,
        userRotation: Int,
        renderWidth: Int,
        renderHeight: Int,
        viewportX: Double,
        viewportY: Double,
        viewportWidth: Double,
        viewportHeight: Double,
        bgRed: Int,
        bgGreen: Int,
        bgBlue: Int
    ): ByteArray  // PNG bytes

    /**
     * This is the base name without extension. `.dll` is appended for the file lookup next to the
     * classes.
     */
    private const val DLL_NAME = "PDFPageRendererWin"
}
