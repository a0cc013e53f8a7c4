package de.zalrarix.core.gis

import kotlin.math.abs
import kotlin.math.roundToLong
import kotlin.math.sign

/**
 * This class provides methods to calculate the decimal degree (DD) representation of an angle given
 * in degrees (DMS), minutes (DMS) and seconds (DMS) and additionally provides access to the three
 * parts of the given angle after calculation with decimal degrees: if [angleDeg] is the calculated
 * decimal degree, then
 * ```
 * degPart = DMS.degPartOf(angleDeg)
 * minPart = DMS.minPartOf(angleDeg)
 * secPart = DMS.secPartOf(angleDeg)
 * ```
 */
object DMS {

    /**
     * Transform the angle given as degrees, minutes and seconds or any leading part thereof into a
     * decimal degree value.
     *
     * @param deg Degrees
     * @param min Minutes [0, 59]
     * @param sec Seconds [0, 60[
     * @return Decimal degree value of the given angle.
     * @throws IllegalArgumentException for invalid inputs.
     */
    internal fun toDecimalDegree(deg: Int, min: Int, sec: Double = 0.0): Double {
        require(deg in -180..180) { "Degrees ($deg) are out of range [-180, 180]" }
        require(min in 0..59) { "Minutes ($min) are out of range [0, 59]" }
        require(sec in 0.0..<60.0) { "Seconds ($sec) are out of range [0, 60[" }
        // Example: 12°30'36" gives (43200 + 1800 + 36.0) / 3600 = 12.51. Adding sec makes the sum
        // a Double, so the division keeps its fraction.
        val absDecDeg = (abs(deg) * 3600 + min * 60 + sec) / 3600
        // As in DM, the sign comes only from deg, so deg 0 never produces a negative angle.
        val decDeg = if (deg.sign >= 0) absDecDeg else -absDecDeg
        // deg 180 with a nonzero min or sec passes the field checks but exceeds 180, and is
        // rejected here.
        require(decDeg in -180.0..180.0) { "Decimal degrees ($decDeg) are out of range [-180, 180]" }
        return decDeg
    }

    /**
     * Transform the angle given as degrees, minutes and seconds or any leading part thereof into
     * a decimal degree value. If the angle is a coordinate describing a longitude position, minutes
     * are allowed to be only in the range [0, 60[.
     *
     * @param deg Degrees
     * @param min Minutes [0, 59]
     * @param sec Seconds [0, 60[
     * @return Decimal degree value of the given angle.
     * @throws IllegalArgumentException for invalid inputs.
     */
    fun toLongitude(deg: Int, min: Int, sec: Double = 0.0): Double = toDecimalDegree(deg, min, sec)

    /**
     * Transform the angle given as degrees, minutes and seconds or any leading part thereof into
     * a decimal degree value. If the angle is a coordinate describing a longitude or latitude
     * position, minutes are allowed to be only in the range [0, 60[.
     *
     * @param deg Degrees
     * @param min Minutes [0, 59]
     * @param sec Seconds [0, 60[
     * @return Decimal degree value of the given angle.
     * @throws IllegalArgumentException for invalid inputs.
     */
    fun toLatitude(deg: Int, min: Int, sec: Double = 0.0): Double {
        val decDeg = toDecimalDegree(deg, min, sec)
        // The tighter latitude bound is applied after the shared check, so 90°0'1" is rejected
        // here.
        require(decDeg in -90.0..90.0) { "Decimal degrees ($decDeg) are out of range [-90, 90]" }
        return decDeg
    }

    /**
     * All three part functions round the same way, so parts taken from one angle fit together. A
     * NaN input makes roundToLong throw.
     */
    private fun toAbsMilliSeconds(decDeg: Double): Long = (abs(decDeg * 3600000)).roundToLong()

    /**
     * Extract the degrees (degree part) from the angle given in decimal degrees.
     *
     * @param angleDeg Angle in decimal degrees.
     * @return The degree part of the given angle.
     */
    fun degPartOf(angleDeg: Double): Int {
        val absMillis = toAbsMilliSeconds(angleDeg)
        val absDegrees = absMillis / 3600000
        return (if (sign(angleDeg) > 0.0) absDegrees else -absDegrees).toInt()
    }

    /**
     * Extract the minutes (minute part) from the angle given in decimal degrees.
     *
     * @param angleDeg Angle in decimal degrees.
     * @return The minute part of the given angle.
     */
    fun minPartOf(angleDeg: Double): Int {
        val absMillis = toAbsMilliSeconds(angleDeg)
        val absDegrees = absMillis / 3600000
        // Counts whole minutes past the whole degrees: 12.51 gives 45,036,000 / 60000 = 750, minus
        // 720, so 30.
        val absMinutes = absMillis / 60000 - absDegrees * 60
        return absMinutes.toInt()
    }

    /**
     * Extract the seconds (second part) from the angle given in decimal degrees.
     *
     * @param angleDeg Angle in decimal degrees.
     * @return The second part of the given angle.
     */
    fun secPartOf(angleDeg: Double): Double {
        val absMillis = toAbsMilliSeconds(angleDeg)
        val absDegrees = absMillis / 3600000
        val absMinutes = absMillis / 60000 - absDegrees * 60
        // Keeps the milliseconds below the minute: 45,036,000 - 43,200,000 - 1,800,000 = 36,000,
        // returned as 36.0. The sign is dropped, as in minPartOf.
        val absMilliSeconds = absMillis - absDegrees * 3600000 - absMinutes * 60000
        return absMilliSeconds / 1000.0
    }
}
