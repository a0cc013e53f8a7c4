package de.zalrarix.core.filevault

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

/**
 * Abstract file vault.
 */
abstract class AbstractFileVault : FileVault {

  /**
   * The table of contents is the only source for allFiles, exists, lastModified and metadata. It
   * is replaced as a whole rather than changed in place.
   */
  protected var toc: TableOfContents = TableOfContents()

  /**
   * A set of all file names.
   */
  override suspend fun allFiles(): Set<String> = toc.files.map { it.value.fileName }.toSet()

  /**
   * Check if a file exists.
   *
   * @param name the file name
   */
  override suspend fun exists(name: String): Boolean = toc.files.containsKey(name)

  /**
   * Get the last modified date of a file as an [Instant].
   *
   * @param name the file name
   *
   * @return the last modified date (seconds, nanoseconds)
   */
  override suspend fun lastModified(name: String): Instant {
    val fileInfo = requireNotNull(toc.files[name]) { "File '$name' does not exist." }
    return fileInfo.lastModified
  }

  /**
   * Get the metadata as a [Map].
   *
   * @param name the file name
   *
   * @return the metadata
   */
  override suspend fun metadata(name: String): Map<String, String> = requireNotNull(toc.files[name]) { "File '$name' does not exist." }.metadata

  /**
   * Persist the Table of Contents through the implementation.
   */
  protected abstract suspend fun persistTOC()

  /**
   * Get the TOC entry for a file.
   * Helper function for internal use in the implementation.
   *
   * @param name the file name
   * @param isString whether the file is a string (`true`) or a byte array (`false`)
   */
  protected inline fun tocEntry(
    name: String,
    isString: Boolean
  ): TOCEntry {
    val entry = requireNotNull(toc.files[name]) { "File '$name' does not exist." }
    // A file stored as a string cannot be read back as bytes, and the reverse, because the stored
    // kind must match the requested one.
    require(entry.isString == isString) {
      if (isString) {
        "File '$name' is not stored as a character string."
      } else {
        "File '$name' is not stored as a byte array."
      }
    }
    return entry
  }

  /**
   * Drop a stale entry from the Table of Contents.
   * Helper function for internal use in the implementation.
   *
   * @param name the file name
   */
  protected suspend fun dropStaleEntry(name: String): Nothing {
    // The table is persisted only when an entry was actually removed. The call always throws, so a
    // stale entry looks to callers exactly like a missing file.
    if (toc.files.containsKey(name)) {
      toc = toc.copy(files = toc.files.removing(name))
      persistTOC()
    }
    throw IllegalArgumentException("File '$name' does not exist.")
  }

  companion object {

    /**
     * File name of the Table of Contents in the file vault.
     */
    val tocFileName: String = "__FileVaultTableOfContents.json"

    /**
     * JSON serializer.
     */
    @OptIn(ExperimentalTime::class)
    val json = Json {
      prettyPrint = true
      // Unknown keys are ignored, so a table of contents JSON with extra fields still loads.
      ignoreUnknownKeys = true
      serializersModule = SerializersModule { contextual(Instant.serializer()) }
    }
  }
}
