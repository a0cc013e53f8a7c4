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
 * degPart = DMSi.degPartOf(angleDeg)
 * minPart = DMSi.minPartOf(angleDeg)
 * secPart = DMSi.secPartOf(angleDeg)
 * ```
 */
object DMSi {
    /**
     * Transform the angle given as degrees, minutes and seconds or any leading part thereof into
     * a decimal degree value.
     *
     * @param deg Degrees
     * @param min Minutes [0, 59]
     * @param sec Seconds [0, 59]
     * @return Decimal degree value of the given angle.
     * @throws IllegalArgumentException for invalid inputs.
     */
    internal fun toDecimalDegree(deg: Int, min: Int, sec: Int = 0): Double {
        require(deg in -180..180) { "Degrees ($deg) are out of range [-180, 180]" }
        require(min in 0..59) { "Minutes ($min) are out of range [0, 59]" }
        require(sec in 0..59) { "Seconds ($sec) are out of range [0, 59]" }
        // The sum is an Int, so dividing by 3600.0 keeps the fraction. Dividing by 3600 would turn
        // 12°30'36" into 12 instead of 12.51.
        val absDecDeg = (abs(deg) * 3600 + min * 60 + sec) / 3600.0
        // deg 0 carries no sign, so the result is never negative for it.
        val decDeg = if (deg.sign >= 0) absDecDeg else -absDecDeg
        // Rejects 180° with a nonzero min or sec, for example 180°0'1" (180.0003).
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
     * @param sec Seconds [0, 59]
     * @return Decimal degree value of the given angle.
     * @throws IllegalArgumentException for invalid inputs.
     */
    fun toLongitude(deg: Int, min: Int, sec: Int = 0): Double = toDecimalDegree(deg, min, sec)

    /**
     * Transform the angle given as degrees, minutes and seconds or any leading part thereof into
     * a decimal degree value. If the angle is a coordinate describing a longitude or latitude
     * position, minutes are allowed to be only in the range [0, 60[.
     *
     * @param deg Degrees
     * @param min Minutes [0, 59]
     * @param sec Seconds [0, 59]
     * @return Decimal degree value of the given angle.
     * @throws IllegalArgumentException for invalid inputs.
     */
    fun toLatitude(deg: Int, min: Int, sec: Int = 0): Double {
        val decDeg = toDecimalDegree(deg, min, sec)
        require(decDeg in -90.0..90.0) { "Decimal degrees ($decDeg) are out of range [-90, 90]" }
        return decDeg
    }

    /**
     * Rounds to whole seconds of arc, so any fraction of a second is lost. 12.5104 gives 45037.44,
     * rounded to 45037, which splits into 12°30'37". A NaN input makes roundToLong throw.
     */
    private fun toAbsSeconds(decDeg: Double): Long = (abs(decDeg * 3600)).roundToLong()

    /**
     * Extract the degrees (degree part) from the angle given in decimal degrees.
     *
     * @param angleDeg Angle in decimal degrees.
     * @return The degree part of the given angle.
     */
    fun degPartOf(angleDeg: Double): Int {
        val seconds = toAbsSeconds(angleDeg)
        val degrees = seconds / 3600
        // Zero and negative inputs take the negated branch, so the degree part carries the input's
        // sign.
        return (if (sign(angleDeg) > 0.0) degrees else -degrees).toInt()
    }

    /**
     * Extract the minutes (minute part) from the angle given in decimal degrees.
     *
     * @param angleDeg Angle in decimal degrees.
     * @return The minute part of the given angle.
     */
    fun minPartOf(angleDeg: Double): Int {
        val seconds = toAbsSeconds(angleDeg)
        val minutes = seconds / 60
        val degrees = minutes / 60
        // 45037 seconds are 750 whole minutes; 750 minus 12 * 60 leaves 30, never negative.
        return (minutes - degrees * 60).toInt()
    }

    /**
     * Extract the seconds (second part) from the angle given in decimal degrees.
     *
     * @param angleDeg Angle in decimal degrees.
     * @return The second part of the given angle.
     */
    fun secPartOf(angleDeg: Double): Int {
        val seconds = toAbsSeconds(angleDeg)
        val minutes = seconds / 60
        // The remainder below the whole minute: 45037 - 750 * 60 = 37.
        return (seconds - minutes * 60).toInt()
    }
}
