/*
 * Stores named string and byte files under one root directory of a kotlinx-io file system and
 * keeps a table of contents of them, saved as JSON in a file in the same directory. Each store or
 * delete changes the data file first, then replaces the in-memory toc with an updated copy and
 * writes it out. Reads pass the name and kind to tocEntry before opening the file. The constructor
 * loads any saved toc, so entries survive a new instance.
 */
package de.zalrarix.core.filevault

import de.zalrarix.core.files.kxio.deleteContentRecursively
import kotlin.time.Clock
import kotlinx.io.buffered
import kotlinx.io.files.FileSystem
import kotlinx.io.files.Path
import kotlinx.io.readByteArray
import kotlinx.io.readString
import kotlinx.io.writeString

class KxioFileSystemFileVault(
    private val rootPath: Path,
    private val fileSystem: FileSystem
) : AbstractFileVault() {

    private val tocFilePath: Path = Path(rootPath, tocFileName)

    private fun writeString(path: Path, content: String) {
        fileSystem.sink(path).buffered().use { it.writeString(content) }
    }

    private fun writeBytes(path: Path, content: ByteArray) {
        fileSystem.sink(path).buffered().use { it.write(content) }
    }

    private fun readString(path: Path): String =
        fileSystem.source(path).buffered().use { it.readString() }

    private fun readBytes(path: Path): ByteArray =
        fileSystem.source(path).buffered().use { it.readByteArray() }

    /**
     * The root's parent must already exist, so only the root level itself can be created here. The
     * toc is loaded last, once the directory is known to exist.
     */
    init {
        val parentPath: Path = rootPath.parent
                ?: throw IllegalArgumentException("Parent path of root path '$rootPath' must not be null.")
        require(fileSystem.exists(parentPath)) { "Parent path of root path '$rootPath' does not exist." }
        if (!fileSystem.exists(rootPath)) {
            fileSystem.createDirectories(rootPath)
        }
        retrieveTOC()
    }

    /**
     * Each listed file and the toc are deleted one by one. If any delete throws, the whole root
     * content is removed recursively instead. In both cases the in-memory toc is reset to empty.
     */
    override suspend fun deleteAll() {
        try {
            toc.files.forEach { (_, entry) -> fileSystem.delete(Path(rootPath, entry.fileName)) }
            fileSystem.delete(tocFilePath)
        } catch (e: Exception) {
            if (fileSystem.exists(rootPath)) fileSystem.deleteContentRecursively(rootPath)
        }
        toc = TableOfContents()
    }

    override suspend fun delete(name: String) {
        fileSystem.delete(Path(rootPath, name))
        toc = toc.copy(files = toc.files.removing(name))
        // Once the vault is empty, remove the toc file instead of persisting an empty one.
        if (toc.files.isEmpty()) fileSystem.delete(tocFilePath)
        else persistTOC()
    }

    /**
     * The data file is written before the toc, so a failed write leaves the toc unchanged. The
     * entry flag is true here and false in storeBytes; the retrieve methods pass the same flag to
     * tocEntry.
     */
    override suspend fun storeString(name: String, data: String, metadata: Map<String, String>) {
        writeString(Path(rootPath, name), data)
        toc = toc.copy(files = toc.files.putting(name, TOCEntry(name, Clock.System.now(), true, metadata)))
        persistTOC()
    }

    override suspend fun storeBytes(name: String, data: ByteArray, metadata: Map<String, String>) {
        writeBytes(Path(rootPath, name), data)
        toc = toc.copy(files = toc.files.putting(name, TOCEntry(name, Clock.System.now(), false, metadata)))
        persistTOC()
    }

    override suspend fun retrieveString(name: String): String {
        tocEntry(name, true)
        val path = Path(rootPath, name)
        if (!fileSystem.exists(path)) {
            // A toc entry whose file is gone is passed to dropStaleEntry.
            dropStaleEntry(name)
        }
        return readString(path)
    }

    override suspend fun retrieveBytes(name: String): ByteArray {
        tocEntry(name, false)
        val path = Path(rootPath, name)
        if (!fileSystem.exists(path)) {
            dropStaleEntry(name)
        }
        return readBytes(path)
    }

    // -- Persisted table of contents -----------------------------------------------------------------------

    private fun retrieveTOC() {
        if (fileSystem.exists(tocFilePath)) {
            // The decoded toc replaces the current one. Without a toc file, toc keeps the value it
            // already holds.
            toc = json.decodeFromString(TableOfContents.serializer(), readString(tocFilePath))
        }
    }

    override suspend fun persistTOC() {
        writeString(tocFilePath, json.encodeToString(TableOfContents.serializer(), toc))
    }
}
