/*
 * Holds a page width and height as doubles, compared by value.
 */
package de.zalrarix.core.pdf

data class PDFSize(val width: Double, val height: Double)
