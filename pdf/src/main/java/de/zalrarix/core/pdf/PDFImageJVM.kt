/*
 * A PDFImage that can also hand out its pixels as an AWT BufferedImage.
 */
package de.zalrarix.core.pdf

import java.awt.image.BufferedImage

public interface PDFImageJVM : PDFImage {

    public suspend fun asBufferedImage(): BufferedImage
}
