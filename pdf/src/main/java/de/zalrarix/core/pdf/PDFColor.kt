package de.zalrarix.core.pdf

/** Represents a color with red, green, blue, and alpha components.
 *  Components are in range 0.0..1.0 */
public data class PDFColor(

    public val red: Double = 1.0,
    public val green: Double = 1.0,
    public val blue: Double = 1.0,
    public val alpha: Double = 1.0,

    ) {
    /**
     * Out-of-range or NaN components throw IllegalArgumentException at construction.
     */
    init {
        require(red in 0.0..1.0)
        require(green in 0.0..1.0)
        require(blue in 0.0..1.0)
        require(alpha in 0.0..1.0)
    }

}
