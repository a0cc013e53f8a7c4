package de.zalrarix.core.pdf.windatapdf

import de.zalrarix.core.pdf.PDFPageRenderer
import de.zalrarix.core.pdf.PDFPageRendererConfig
import de.zalrarix.core.pdf.PDFPageRendererFactory
import java.nio.file.Path

/**
 * [PDFPageRendererFactory] implementation that uses the
 * [Windows.Data.Pdf JNI bridge](WinDataPdfJni) to parse PDFs and produce page
 * images via the built-in Windows PDF renderer.
 *
 * The native library (`PDFPageRendererWin.dll`) is loaded automatically on the
 * first factory creation using the following search path:
 *
 * 1. If [dllPath] is supplied, loads from that explicit path.
 * 2. If the class is loaded from a classpath directory (IDE / build directory),
 *    looks for `PDFPageRendererWin.dll` next to the class files.
 * 3. Falls back to `System.loadLibrary("PDFPageRendererWin")`, allowing the OS
 *    to resolve the DLL from `java.library.path` or the system PATH.
 *
 * ### How each [PDFPageRenderer] works
 * Calling [create] passes the raw PDF bytes to the native library via JNI
 * (to `nativeOpenDocument`), which returns a native document handle.  The
 * handle is wrapped in a [PDFPageRendererImpl] that holds it for its lifetime.
 * Calling `dispose()` on the renderer releases the handle via
 * `nativeCloseDocument`.
 *
 * [create] performs no mutable state access on the factory itself. The native
 * library is loaded exactly once via a synchronized flag.
 *
 * @param dllPath Optional explicit filesystem path to `PDFPageRendererWin.dll`.
 *                Leave `null` to use the automatic search.
 */
class PDFPageRendererFactoryWinDataPdfImpl(
    private val dllPath: Path? = null
) : PDFPageRendererFactory {

    override val factoryProviderName: String = "Windows.Data.Pdf / WinRT (JNI)"

    init {
        // The native library is loaded once per JVM. After that, the dllPath of any later factory
        // is ignored.
        loadLibraryOnce(dllPath)
    }

    override suspend fun create(
        pdfBytes: ByteArray,
        pdfPageRendererConfig: PDFPageRendererConfig
    ): PDFPageRenderer {
        // The returned handle is owned by the new renderer and released by its dispose().
        val docHandle = WinDataPdfJni.nativeOpenDocument(pdfBytes)
        return PDFPageRendererImpl(
            docHandle = docHandle,
            config = pdfPageRendererConfig
        )
    }

    private companion object {
        @Volatile
        private var loaded = false

        /**
         * This locks on the companion. `loaded` is set only after load() returns, so a failed load
         * leaves it false and the next construction tries again.
         */
        @Synchronized
        fun loadLibraryOnce(dllPath: Path?) {
            if (!loaded) {
                WinDataPdfJni.load(dllPath)
                loaded = true
            }
        }
    }
}
