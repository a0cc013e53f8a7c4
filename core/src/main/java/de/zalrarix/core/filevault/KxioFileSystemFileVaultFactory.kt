/*
 * Creates file vaults rooted at the path that storagePath returns for each vault name, using the
 * given kotlinx-io FileSystem or, by default, the system one.
 */
package de.zalrarix.core.filevault

import de.zalrarix.core.files.kxio.SystemFileSystem
import kotlinx.io.files.FileSystem
import kotlinx.io.files.Path

class KxioFileSystemFileVaultFactory(
    private val storagePath: (fileVaultName: String) -> String,
    private val fileSystem: FileSystem = SystemFileSystem,
    ) : FileVaultFactory {

    /**
     * Each call builds a new vault object, and nothing is cached per name.
     */
    override suspend fun createFileVault(fileVaultName: String): FileVault {
        val rootPath = requireNotNull(Path(storagePath(fileVaultName))) { "No storage path." }
        return KxioFileSystemFileVault(rootPath, fileSystem)
    }
}
