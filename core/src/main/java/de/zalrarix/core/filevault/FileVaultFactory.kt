package de.zalrarix.core.filevault

/**
 * Creates [FileVault]s by name.
 */
interface FileVaultFactory {

    /**
     * Obtain a [FileVault] implementation for a specific name.
     *
     * @param fileVaultName Name of the file vault to set up.
     */
    suspend fun createFileVault(fileVaultName: String): FileVault
}
