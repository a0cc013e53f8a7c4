package de.zalrarix.core.logging

import io.github.oshai.kotlinlogging.Marker

/**
 * A kotlin-logging [Marker] carrying a logger tag.
 */
internal class SimpleMarker(private val markerName: String) : Marker {
  override fun getName(): String = markerName
}
