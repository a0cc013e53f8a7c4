/*
 * Models quarter-turn page rotations. Each constant stores its angle, and rotLeft and rotRight
 * step 90 degrees down or up, wrapping between 0 and 270.
 */
package de.zalrarix.core.pdf

enum class PDFPageRotation(val rotationAngle: Int) {

    ROT_0(0),
    ROT_90(90),
    ROT_180(180),
    ROT_270(270);

    init {
        require(rotationAngle % 90 == 0)
    }


    fun rotLeft(): PDFPageRotation = when (this) {
        ROT_0 -> ROT_270
        ROT_90 -> ROT_0
        ROT_180 -> ROT_90
        ROT_270 -> ROT_180
    }

    fun rotRight(): PDFPageRotation = when (this) {
        ROT_0 -> ROT_90
        ROT_90 -> ROT_180
        ROT_180 -> ROT_270
        ROT_270 -> ROT_0
    }

    companion object {
        fun valueOf(rotation: Int): PDFPageRotation {
            val realRot: Int = rotation.rem(360)
            // rem keeps the sign, so -90 stays -90 and is shifted to 270. Any angle that is not a
            // multiple of 90, such as 45, throws IllegalStateException.
            when (if (realRot < 0) realRot + 360 else realRot) {
                0 -> return ROT_0
                90 -> return ROT_90
                180 -> return ROT_180
                270 -> return ROT_270
                else -> throw IllegalStateException("Illegal rotation $rotation.")
            }
        }
    }
}
