package de.zalrarix.core.math

import java.util.Locale
import kotlin.math.abs

/**
 * Writes [decimalPlaces] decimals after a '.', the whole part zero-padded to [zeroPadding] digits
 * (0: no padding), e.g. 7.5 with 2 and 3 gives "007.50".
 */
fun Double.toFormattedString(decimalPlaces: Int, zeroPadding: Int): String {
    val text = String.format(Locale.ROOT, "%.${decimalPlaces}f", abs(this))
    val wholeDigits = text.substringBefore('.').length
    return (if (this < 0.0) "-" else "") + "0".repeat(maxOf(0, zeroPadding - wholeDigits)) + text
}

fun Int.toFormattedString(decimalPlaces: Int, zeroPadding: Int): String =
    toDouble().toFormattedString(decimalPlaces, zeroPadding)
