package de.zalrarix.core.gis

/**
 * How [DMSFormatter] writes an angle: I stands for a whole part, F for a decimal one.
 */
enum class DMSFormat {
    /** Decimal degrees. */
    F,

    /** Whole degrees and decimal minutes. */
    IF,

    /** Whole degrees and minutes, decimal seconds. */
    IIF,

    /** Whole degrees, minutes and seconds. */
    III,
}
