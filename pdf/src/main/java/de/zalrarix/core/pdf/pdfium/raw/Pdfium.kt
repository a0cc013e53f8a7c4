/*
 * Loads the native pdfium library from a given directory and opens PDF documents from a file path
 * or from bytes, using the shared `pdfium` binding. `init` loads the library and passes the shared
 * arena to `pdfium.configure`, so the constructor must finish before any load call. Path strings
 * and byte copies are allocated in that arena and stay valid until `close`, which destroys the
 * library and only then frees the arena.
 */
package de.zalrarix.core.pdf.pdfium.raw

import java.lang.foreign.Arena
import java.lang.foreign.MemorySegment
import java.lang.foreign.ValueLayout
import java.nio.file.Path

class Pdfium(libsRootDir: String) : AutoCloseable {

    private val arena = Arena.ofShared()

    init {
        val libsRootDirPath = Path.of(libsRootDir)
        val libBaseName = "pdfium"
        // Turns the base name into the platform's library file name, for example "libpdfium.so" on
        // Linux or "pdfium.dll" on Windows.
        val libFileName = System.mapLibraryName(libBaseName)
        System.load(libsRootDirPath.resolve(libFileName).toAbsolutePath().toString())
        pdfium.configure(arena)
    }

    fun loadDocument(pdfPath: String): PdfiumDocument {
        val path = arena.allocateFrom(pdfPath)
        pdfium.FPDF_LoadDocument(path, MemorySegment.NULL).let {
            if (it != MemorySegment.NULL) {
                return PdfiumDocument(it)
            } else {
                throw RuntimeException("Dokument konnte nicht geladen werden.")
            }
        }
    }

    fun loadDocument(pdfBytes: ByteArray): PdfiumDocument {
        val segment = arena.allocateFrom(ValueLayout.JAVA_BYTE, *pdfBytes.copyOf())
        pdfium.FPDF_LoadMemDocument(
            segment, pdfBytes.size, MemorySegment.NULL
        ).let {
            if (it != MemorySegment.NULL) {
                return PdfiumDocument(it)
            } else {
                throw RuntimeException("Dokument konnte nicht geladen werden.")
            }
        }
    }

    override fun close() {
        pdfium.FPDF_DestroyLibrary()
        arena.close()
    }
}
