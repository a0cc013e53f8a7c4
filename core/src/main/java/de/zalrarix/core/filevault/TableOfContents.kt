/*
 * Serializable index of stored entries keyed by string and held in an immutable persistent map.
 */
package de.zalrarix.core.filevault

import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.serialization.Serializable

/**
 * The map goes through the custom TOCEntryMapAsListSerializer, and a missing field decodes to an
 * empty map.
 */
@Serializable
data class TableOfContents(
    @Serializable(with = TOCEntryMapAsListSerializer::class)
    val files: PersistentMap<String, TOCEntry> = persistentMapOf(),
)
