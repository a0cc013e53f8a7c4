/*
 * Keeps named files as plain files in one directory, with a table of contents saved as JSON beside
 * them. Construction makes sure the directory exists and loads the saved table. Each store or
 * delete changes the file first and then rewrites the table, so the table on disk follows the
 * in-memory toc. Retrieval looks the name up in the table, checks that the file is still there and
 * reads it.
 */
package de.zalrarix.core.filevault

import de.zalrarix.core.files.okio.deleteContentRecursively
import okio.FileSystem
import okio.Path
import okio.buffer
import kotlin.time.Clock

class OkioFileSystemFileVault(
    private val rootPath: Path,
    private val fileSystem: FileSystem,
) : AbstractFileVault() {

    /**
     * Declared above init because property initializers and init blocks run in textual order, and
     * retrieveTOC in init reads this path.
     */
    private val tocFilePath: Path = rootPath.resolve(tocFileName)

    init {
        // A root without a parent, such as a filesystem root, is rejected. The parent must already
        // exist, so only the last directory level is ever created here.
        val parentPath = requireNotNull(rootPath.parent) {
            "Parent path of root path '$rootPath' must not be null."
        }
        require(fileSystem.exists(parentPath)) {
            "Parent path of root path '$rootPath' does not exist."
        }
        if (!fileSystem.exists(rootPath)) {
            fileSystem.createDirectories(rootPath)
        }
        retrieveTOC()
    }

    override suspend fun deleteAll() {
        try {
            // If deleting any listed file or the table fails, the catch falls back to
            // deleteContentRecursively on the root. Both paths end with an empty in-memory table.
            toc.files.forEach { (_, entry) ->
                fileSystem.delete(rootPath.resolve(entry.fileName))
            }
            fileSystem.delete(tocFilePath)
        } catch (e: Exception) {
            if (fileSystem.exists(rootPath)) {
                fileSystem.deleteContentRecursively(rootPath)
            }
        }
        toc = TableOfContents()
    }

    override suspend fun delete(name: String) {
        fileSystem.delete(rootPath.resolve(name))
        toc = toc.copy(files = toc.files.removing(name))
        // When the last entry goes, the table file is removed instead of being written as an empty
        // table.
        if (toc.files.isEmpty()) {
            fileSystem.delete(tocFilePath)
        } else {
            persistTOC()
        }
    }

    override suspend fun storeString(
        name: String,
        data: String,
        metadata: Map<String, String>,
    ) {
        val path = rootPath.resolve(name)
        // With mustCreate = false an existing file of that name is overwritten. The table is
        // updated only after the write succeeds, so a failed write leaves the entry as it was.
        fileSystem.sink(path, mustCreate = false).buffer().use {
            it.writeUtf8(data)
        }
        toc = toc.copy(
            files = toc.files.putting(
                key = name,
                value = TOCEntry(
                    fileName = name,
                    lastModified = Clock.System.now(),
                    isString = true,
                    metadata = metadata,
                )
            )
        )
        persistTOC()
    }

    override suspend fun storeBytes(
        name: String,
        data: ByteArray,
        metadata: Map<String, String>,
    ) {
        val path = rootPath.resolve(name)
        fileSystem.sink(path, mustCreate = false).buffer().use {
            it.write(data)
        }
        toc = toc.copy(
            files = toc.files.putting(
                key = name,
                value = TOCEntry(
                    fileName = name,
                    lastModified = Clock.System.now(),
                    isString = false,
                    metadata = metadata,
                )
            )
        )
        persistTOC()
    }

    override suspend fun retrieveString(name: String): String {
        tocEntry(name, true)
        val path = rootPath.resolve(name)
        if (!fileSystem.exists(path)) {
            dropStaleEntry(name)
        }
        return fileSystem.source(path).buffer().use {
            it.readUtf8()
        }
    }

    override suspend fun retrieveBytes(name: String): ByteArray {
        tocEntry(name, false)
        val path = rootPath.resolve(name)
        if (!fileSystem.exists(path)) {
            dropStaleEntry(name)
        }
        return fileSystem.source(path).buffer().use {
            it.readByteArray()
        }
    }

    private fun retrieveTOC() {
        // Without a table file, for example in a fresh directory, the inherited toc is left as it
        // is.
        if (fileSystem.exists(tocFilePath)) {
            val string = fileSystem.source(tocFilePath).buffer().use {
                it.readUtf8()
            }
            toc = json.decodeFromString<TableOfContents>(string)
        }
    }

    override suspend fun persistTOC() {
        // The whole table is encoded and written over the old file on every change.
        fileSystem.sink(tocFilePath, mustCreate = false)
            .buffer().use {
                val string = json.encodeToString<TableOfContents>(toc)
                it.writeUtf8(string)
            }
    }
}
