package de.zalrarix.core.pdf.pdfium.mac_x64;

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
public class FPDF_LIBRARY_CONFIG extends FPDF_LIBRARY_CONFIG_ {

    /**
     * Empty and package-private; it only exposes the inherited static accessors under the C type's
     * name.
     */
    FPDF_LIBRARY_CONFIG() {
        // Should not be called directly
    }

}
