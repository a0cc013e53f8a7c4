/*
 * Formats a decimal-degree angle as text in the layout chosen by DMSFormat, and parses such text
 * back into decimal degrees. For every layout except F, the sign is written once and the parts
 * come from the absolute value through DM, DMS or DMSi. Parsing returns null instead of throwing.
 */
package de.zalrarix.core.gis

import de.zalrarix.core.math.toFormattedString
import kotlin.math.abs
import kotlin.math.absoluteValue

class DMSFormatter(
    val format: DMSFormat = DMSFormat.IF,
    val decimalPlaces: Int,
    val zeroPadding: Int,
) {

    init {
        // III allows only zero decimal places, because DMSi yields whole seconds. The other
        // formats accept any non-negative count.
        require(format != DMSFormat.III && decimalPlaces >= 0 || format == DMSFormat.III && decimalPlaces == 0)
        require(zeroPadding == 0 || zeroPadding == 2 || zeroPadding == 3)
    }

    fun format(angleDeg: Double): String {

        if (format == DMSFormat.F) {
            return "${angleDeg.toFormattedString(decimalPlaces, zeroPadding)}\u00B0"
        }

        // The sign is taken before abs so that a zero degree part keeps it. For example, -0.5
        // becomes "-", DM.degPartOf(0.5) = 0 and DM.minPartOf(0.5) = 30.0, giving "-0°30'" in the
        // IF layout.
        val sign = if (angleDeg < 0.0) "-" else ""
        val abs = abs(angleDeg)

        return when (format) {
            DMSFormat.IF -> {
                "$sign${DM.degPartOf(abs).toFormattedString(0, zeroPadding)}\u00B0" +
                        "${DM.minPartOf(abs).toFormattedString(decimalPlaces, 2)}'"
            }
            DMSFormat.IIF -> {
                "$sign${DMS.degPartOf(abs).toFormattedString(0, zeroPadding)}\u00B0" +
                        "${DMS.minPartOf(abs).toFormattedString(0, 2)}'" +
                        "${DMS.secPartOf(abs).toFormattedString(decimalPlaces, 2)}\""
            }
            DMSFormat.III -> {
                "$sign${DMSi.degPartOf(abs).toFormattedString(0, zeroPadding)}\u00B0" +
                        "${DMSi.minPartOf(abs).toFormattedString(0, 2)}'" +
                        "${DMSi.secPartOf(abs).toFormattedString(0, 2)}\""
            }
            // F has already returned above, so this branch exists only to make the when
            // exhaustive.
            DMSFormat.F -> error("unreachable")
        }
    }

    fun parse(angleDeg: String): Double? {
        return try {
            val trimmed = angleDeg.trim()
            val negative = trimmed.startsWith("-")
            // A space follows each mark. For example, 12°30'15" splits into "12°", "30'", "15\""
            // and a trailing empty token, which is dropped on the next line.
            val spaced = trimmed.replace("\u00B0", "\u00B0 ").replace("'", "' ").replace("\"", "\" ")
            val tokens = spaced.split(' ')
            val parts = if (tokens.last().isNotBlank()) tokens else tokens.dropLast(1)
            var acc: Double? = null
            if (parts.size >= 1) {
                // The absolute value is used because the leading minus is applied once at the end.
                acc = parts[0].replace("\u00B0", "").toDoubleOrNull()?.absoluteValue
            }
            // An invalid minute or second part invalidates the whole angle.
            if (parts.size >= 2) {
                val minutes = parts[1].replace("'", "").toDoubleOrNull()
                    ?.takeIf { it in 0.0..<60.0 }
                acc = if (acc != null && minutes != null) acc + minutes / 60 else null
            }
            if (parts.size >= 3) {
                val seconds = parts[2].replace("\"", "").toDoubleOrNull()
                    ?.takeIf { it in 0.0..<60.0 }
                acc = if (acc != null && seconds != null) acc + seconds / 3600 else null
            }
            if (negative && acc != null) -acc
            else acc
        } catch (_: Exception) {
            // Any failure gives null instead of an exception. An empty string also ends as null,
            // because parts is then empty.
            null
        }
    }

}
