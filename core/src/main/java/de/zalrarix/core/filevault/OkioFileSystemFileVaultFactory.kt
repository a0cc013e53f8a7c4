package de.zalrarix.core.filevault

import de.zalrarix.core.files.okio.systemFileSystem
import okio.FileSystem
import okio.Path.Companion.toPath

/**
 * Okio library based [FileVaultFactory] implementation.
 * Uses an appropriate [FileSystem] implementation and
 * a specified root path for all file vault names.
 *
 * @param storagePath Provide a valid absolute path of the location
 * in the file system [fileSystem] to store all files in.
 * Its parent folder has to exist and the path must not be null, use this
 * function to translate file vault names into their
 * associated paths.
 * @param fileSystem [FileSystem] implementation to use for access to all stored data.
 */
class OkioFileSystemFileVaultFactory(
    private val storagePath: (String) -> String?,
    private val fileSystem: FileSystem = systemFileSystem
) : FileVaultFactory {

    /**
     * Obtain a [FileVault] implementation for a specific name.
     *
     * @param fileVaultName Name of the file vault to set up.
     * @return A specific [FileVault] implementation associated
     * with given [fileVaultName].
     */
    override suspend fun createFileVault(fileVaultName: String): FileVault {
        // A name the mapping cannot resolve (null) fails with IllegalArgumentException before any
        // file system access.
        val rootPath = requireNotNull(
            storagePath(fileVaultName)?.toPath()
        ) {
            "No storage path."
        }
        // Each call builds a new vault that reads the table of contents from disk, so separate
        // vaults on the same root do not share in-memory state.
        return OkioFileSystemFileVault(
            rootPath,
            fileSystem
        )
    }

}
