package de.zalrarix.core.filevault

import kotlin.time.Instant

/**
 * A FileVault is a simple key-value store for files.
 */
interface FileVault {

  /**
   * A set of all file names.
   */
  suspend fun allFiles(): Set<String>

  /**
   * Check if a file exists.
   *
   * @param name the file name
   */
  suspend fun exists(name: String): Boolean

  /**
   * Delete all files, and the TOC.
   */
  suspend fun deleteAll()

  /**
   * Delete a file.
   *
   * @param name the file name
   */
  suspend fun delete(name: String)

  /**
   * Get the last modified date of a file as an [Instant].
   *
   * @param name the file name
   *
   * @return the last modified date (seconds, nanoseconds)
   */
  suspend fun lastModified(name: String): Instant

  /**
   * Get the metadata as a [Map].
   *
   * @param name the file name
   *
   * @return the metadata
   */
  suspend fun metadata(name: String): Map<String, String>

  /**
   * Store a character string as a file in the file vault.
   * Any existing file will be overwritten.
   *
   * @param name the file name
   * @param data the character string
   * @param metadata metadata map
   */
  suspend fun storeString(
    name: String,
    data: String,
    metadata: Map<String, String> = emptyMap()
  )

  /**
   * Store a byte array as a file in the file vault.
   * Any existing file will be overwritten.
   *
   * @param name the file name
   * @param data the byte array
   * @param metadata metadata map
   */
  suspend fun storeBytes(
    name: String,
    data: ByteArray,
    metadata: Map<String, String> = emptyMap()
  )

  /**
   * Retrieve a character string file from the file vault.
   *
   * @param name the file name
   *
   * @return the character string
   */
  suspend fun retrieveString(name: String): String

  /**
   * Retrieve a byte array file from the file vault.
   *
   * @param name the file name
   *
   * @return the byte array
   */
  suspend fun retrieveBytes(name: String): ByteArray
}
