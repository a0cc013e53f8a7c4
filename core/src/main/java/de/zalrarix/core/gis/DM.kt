package de.zalrarix.core.gis

import kotlin.math.abs
import kotlin.math.roundToLong
import kotlin.math.sign

/**
 * This class provides methods to calculate the decimal degree (DD) representation of an angle given
 * in degrees (DMS) and minutes (DM) and additionally provides access to the two parts of the given
 * angle after calculation with decimal degrees: if [angleDeg] is the calculated decimal degree,
 * then
 * ```
 * degPart = DM.degPartOf(angleDeg)
 * minPart = DM.minPartOf(angleDeg)
 * ```
 */
object DM {

    /**
     * Transform the angle given as degrees and minutes or both into a decimal degree value.
     *
     * @param deg Degrees
     * @param min Minutes [0, 59]
     * @return Decimal degree value of the given angle.
     * @throws IllegalArgumentException for invalid inputs.
     */
    internal fun toDecimalDegree(deg: Int, min: Double = 0.0): Double {
        require(deg in -180..180) { "Degrees ($deg) are out of range [-180, 180]" }
        require(min in 0.0..<60.0) { "Minutes ($min) are out of range [0, 59[" }
        // The Int degree term becomes a Double once min is added, so 12°30' gives (720 + 30.0) /
        // 60 = 12.5.
        val absDecDeg = (abs(deg) * 60 + min) / 60
        // The sign comes only from deg, so deg 0 always yields a non-negative value whatever min
        // is.
        val decDeg = if (deg.sign >= 0) absDecDeg else -absDecDeg
        // Needed because deg 180 passes the first check, but 180°30' gives 180.5, which is
        // rejected here.
        require(decDeg in -180.0..180.0) { "Decimal degrees ($decDeg) are out of range [-180, 180]" }
        return decDeg
    }

    /**
     * Transform the angle given as degrees and minutes or both into a decimal degree value. If the
     * angle is a coordinate describing a longitude position, minutes are allowed to be only in the
     * range [0, 60[.
     *
     * @param deg Degrees
     * @param min Minutes [0, 59]
     * @return Decimal degree value of the given angle.
     * @throws IllegalArgumentException for invalid inputs.
     */
    fun toLongitude(deg: Int, min: Double = 0.0): Double = toDecimalDegree(deg, min)

    /**
     * Transform the angle given as degrees and minutes or both into a decimal degree value. If the
     * angle is a coordinate describing a longitude or latitude position, minutes are allowed to be
     * only in the range [0, 60[.
     *
     * @param deg Degrees
     * @param min Minutes [0, 59]
     * @return Decimal degree value of the given angle.
     * @throws IllegalArgumentException for invalid inputs.
     */
    fun toLatitude(deg: Int, min: Double = 0.0): Double {
        val decDeg = toDecimalDegree(deg, min)
        require(decDeg in -90.0..90.0) { "Decimal degrees ($decDeg) are out of range [-90, 90]" }
        return decDeg
    }

    /**
     * Rounding to whole milliseconds of arc before splitting keeps the parts consistent.
     * 12.9999999999 becomes 46,800,000 and splits into 13°0' rather than 12°60'. A NaN input makes
     * roundToLong throw.
     */
    private fun toAbsMilliSeconds(decDeg: Double): Long =
        (abs(decDeg * 3600000)).roundToLong()

    /**
     * Extract the degrees (degree part) from the angle given in decimal degrees.
     *
     * @param angleDeg Angle in decimal degrees.
     * @return The degree part of the given angle.
     */
    fun degPartOf(angleDeg: Double): Int {
        val absMillis = toAbsMilliSeconds(angleDeg)
        val absDegrees = absMillis / 3600000
        // Zero and negative inputs take the negated branch, so -12.5 gives -12.
        return (if (sign(angleDeg) > 0.0) absDegrees else -absDegrees).toInt()
    }

    /**
     * Extract the minutes (minute part) from the angle given in decimal degrees.
     *
     * @param angleDeg Angle in decimal degrees.
     * @return The minute part of the given angle.
     */
    fun minPartOf(angleDeg: Double): Double {
        val absMillis = toAbsMilliSeconds(angleDeg)
        val absDegrees = absMillis / 3600000
        // Minutes are unsigned: 12.5 and -12.5 both give (45,000,000 - 43,200,000) / 60000 = 30.0.
        return (absMillis - absDegrees * 3600000) / 60000.0
    }
}
