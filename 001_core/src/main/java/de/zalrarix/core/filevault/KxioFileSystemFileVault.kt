package de.zalrarix.core.filevault

import de.zalrarix.core.files.kxio.deleteContentRecursively
import kotlin.time.Clock
import kotlinx.io.buffered
import kotlinx.io.readByteArray
import kotlinx.io.readString
import kotlinx.io.writeString
import kotlinx.io.files.FileSystem
import kotlinx.io.files.Path

class KxioFileSystemFileVault(
    private val rootPath: Path,
    private val fileSystem: FileSystem,
) : AbstractFileVault() {

    private val tocFilePath: Path = Path(rootPath, tocFileName)

    /**
     * Only rootPath itself may be created here; its parent must already exist. A TOC file from an
     * earlier run is loaded, otherwise the inherited toc stays.
     */
    init {
        val parentPath = rootPath.parent ?: throw IllegalArgumentException("Parent path of root path '$rootPath' must not be null.")

        if (!fileSystem.exists(parentPath)) {
            throw IllegalArgumentException("Parent path of root path '$rootPath' does not exist.")
        }

        if (!fileSystem.exists(rootPath)) {
            fileSystem.createDirectories(rootPath)
        }
        retrieveTOC()
    }

    /**
     * Only files listed in the TOC are deleted; if any delete throws, everything under rootPath is
     * removed instead. The TOC resets either way.
     */
    override suspend fun deleteAll() {
        try {
            val allFiles = toc.files.values
            for (fileEntry in allFiles) {
                fileSystem.delete(Path(rootPath, fileEntry.fileName))
            }
            fileSystem.delete(tocFilePath)

        } catch (e: Exception) {
            // brute force approach
            if (fileSystem.exists(rootPath))
                fileSystem.deleteContentRecursively(rootPath)
        }
        toc = TableOfContents()
    }

    override suspend fun delete(name: String) {
        val filePath = Path(rootPath, name)
        fileSystem.delete(filePath)

        toc = toc.copy(files = toc.files.remove(name))

        // With no entries left the TOC file is removed rather than written empty.
        if(toc.files.isEmpty())
            fileSystem.delete(tocFilePath)
        else
            storeTOC()
    }

    override suspend fun storeString(name: String, data: String) {
        val filePath = Path(rootPath, name)

        // Data is written before the TOC changes, so a failed write leaves the entry table
        // untouched.
        writeString(filePath, data)

        // true marks a string entry, which retrieveBytes then refuses.
        toc = toc.copy(files = toc.files.put(name, TOCEntry(name, Clock.System.now(), true)))
        storeTOC()
    }

    override suspend fun storeBytes(name: String, data: ByteArray) {
        val filePath = Path(rootPath, name)
        writeBytes(filePath, data)

        toc = toc.copy(files = toc.files.put(name, TOCEntry(name, Clock.System.now(), false)))
        storeTOC()
    }

    override suspend fun retrieveString(name: String): String {
        // Existence is judged by the TOC, not the disk.
        val entry = toc.files[name] ?: throw IllegalArgumentException("File '$name' does not exist.")

        if (!entry.isString) {
            throw IllegalArgumentException("File '$name' is not stored as a character string.")
        }
        val filePath = Path(rootPath, name)
        val data = readString(filePath)
        return data
    }

    override suspend fun retrieveBytes(name: String): ByteArray {
        val entry = toc.files[name] ?: throw IllegalArgumentException("File '$name' does not exist.")

        if (entry.isString) {
            throw IllegalArgumentException("File '$name' is not stored as a byte array.")
        }
        val filePath = Path(rootPath, name)
        val data = readBytes(filePath)
        return data
    }

    private fun retrieveTOC() {

        if(fileSystem.exists(tocFilePath)) {

            val content = readString(tocFilePath)
            toc = json.decodeFromString<TableOfContents>(content)
        }
    }

    private fun storeTOC() {

        writeString(tocFilePath, json.encodeToString<TableOfContents>(toc))
    }

    private fun writeString(path: Path, content: String) {
        val sink = fileSystem.sink(path).buffered()
        sink.use {
            it.writeString(content)
        }
    }

    private fun writeBytes(path: Path, content: ByteArray) {
        val sink = fileSystem.sink(path).buffered()
        sink.use {
            it.write(content)
        }
    }

    private fun readString(path: Path): String {
        return fileSystem.source(path).buffered().use {
            it.readString()
        }
    }

    private fun readBytes(path: Path): ByteArray {
        return fileSystem.source(path).buffered().use {
            val result = it.readByteArray()
            result
        }
    }
}
