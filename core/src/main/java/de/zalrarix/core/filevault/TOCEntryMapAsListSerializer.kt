package de.zalrarix.core.filevault

import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes the map as the list of its [TOCEntry] values and reads it back keyed by file name.
 */
object TOCEntryMapAsListSerializer : KSerializer<PersistentMap<String, TOCEntry>> {

    private val listSerializer = ListSerializer(TOCEntry.serializer())

    override val descriptor = listSerializer.descriptor

    override fun serialize(encoder: Encoder, value: PersistentMap<String, TOCEntry>) =
        encoder.encodeSerializableValue(listSerializer, value.values.toList())

    override fun deserialize(decoder: Decoder): PersistentMap<String, TOCEntry> =
        decoder.decodeSerializableValue(listSerializer).associateBy { it.fileName }.toPersistentMap()
}
