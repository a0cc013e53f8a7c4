/*
 * Models a half-open validity window between two instants.
 */
package de.zalrarix.core.config

import kotlin.time.Instant

interface Expirable {

    val validFrom: Instant

    val expiresAt: Instant

    /**
     * validFrom itself counts as valid; expiresAt itself does not.
     */
    fun isValidFor(instant: Instant): Boolean = instant >= validFrom && instant < expiresAt
}
