package de.zalrarix.core.pdf.pdfium.win_x64;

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
public class FPDF_LIBRARY_CONFIG extends FPDF_LIBRARY_CONFIG_ {

    /**
     * Package-private; never instantiated. Use the static accessors inherited from
     * FPDF_LIBRARY_CONFIG_ on a MemorySegment.
     */
    FPDF_LIBRARY_CONFIG() {
        // Should not be called directly
    }

}
