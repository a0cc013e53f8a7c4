/*
 * Serializable record of one stored file's name, modification time, string flag and optional
 * metadata.
 */
package de.zalrarix.core.filevault

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * Encoding or decoding needs a contextual Instant serializer registered in the format's
 * serializers module.
 */
@Serializable
data class TOCEntry(
    val fileName: String,
    @Contextual val lastModified: Instant,
    val isString: Boolean,
    val metadata: Map<String, String> = emptyMap(),
)
