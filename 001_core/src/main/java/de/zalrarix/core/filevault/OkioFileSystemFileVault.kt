package de.zalrarix.core.filevault

import de.zalrarix.core.files.okio.deleteContentRecursively
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import okio.FileSystem
import okio.Path
import okio.buffer

/**
 * Okio library based implementation of [FileVault].<br>
 * Uses an appropriate [FileSystem] implementation and
 * a specified root path.
 *
 * @param rootPath Absolute root path to store all files in. Parent folder has to exist and must not be null.
 * @param fileSystem [FileSystem] implementation to use for access to all data.
 */
class OkioFileSystemFileVault(
    private val rootPath: Path,
    private val fileSystem: FileSystem
) : AbstractFileVault() {

    private val tocFilePath = rootPath.resolve(tocFileName)

    /**
     * Only the root folder is created; its parent must already exist.
     */
    init {
        val parentPath = requireNotNull(
            rootPath.parent
        ) { "Parent path of root path '$rootPath' must not be null." }
        require(fileSystem.exists(parentPath)) { "Parent path of root path '$rootPath' does not exist." }
        if (!fileSystem.exists(rootPath)) {
            fileSystem.createDirectories(rootPath)
        }
        retrieveTOC()
    }

    override suspend fun deleteAll() {
        // If any step throws, the fallback clears everything under the root path.
        try {
            // Delete all files mentioned in the table of contents...
            for (e in toc.files) {
                fileSystem.delete(rootPath.resolve(e.value.fileName))
            }
            // ...finally delete the table of contents.
            fileSystem.delete(tocFilePath)
        } catch (_: Exception) {
            // Fallback: If anything goes wrong, delete the whole content of the "root path" folder instead.
            // This will delete any other artifacts as well.
            if (fileSystem.exists(rootPath)) {
                deleteContentRecursively(fileSystem, rootPath)
            }
        }
        // The in-memory table is reset on both paths, even when the fallback was used.
        toc = TableOfContents()
    }

    override suspend fun delete(name: String) {
        fileSystem.delete(rootPath.resolve(name))
        // The data file is deleted before the entry is dropped, so if the deletion throws, the
        // table of contents still lists the file.
        toc = toc.copy(files = toc.files.remove(name))
        // An empty table of contents is removed rather than written, so a later start finds no
        // file and loads nothing.
        if (toc.files.isEmpty()) {
            // Last entry removed: Delete table of contents completely.
            fileSystem.delete(tocFilePath)
        } else {
            storeTOC()
        }
    }

    @OptIn(ExperimentalTime::class)
    override suspend fun storeString(name: String, data: String) {
        val filePath = rootPath.resolve(name)
        filePath.also { fileSystem.sink(it).buffer().use { sinkBuffer -> sinkBuffer.writeUtf8(data) } }
        // Storing under an existing name overwrites the file and replaces its entry; the timestamp
        // is taken after the write.
        toc = toc.copy(files = toc.files.put(name, TOCEntry(name, Clock.System.now(), true)))
        storeTOC()
    }

    @OptIn(ExperimentalTime::class)
    override suspend fun storeBytes(name: String, data: ByteArray) {
        val filePath = rootPath.resolve(name)
        filePath.also { fileSystem.sink(it).buffer().use { sinkBuffer -> sinkBuffer.write(data) } }
        toc = toc.copy(files = toc.files.put(name, TOCEntry(name, Clock.System.now(), false)))
        storeTOC()
    }

    override suspend fun retrieveString(name: String): String {
        // Only names listed in the table of contents can be read; files under the root path that
        // are not listed are refused.
        val tocEntry = requireNotNull(toc.files[name]) { "File '$name' does not exist." }
        // The flag recorded at store time must match the read method, so text cannot be read as
        // bytes or the other way round.
        require(tocEntry.isString) { "File '$name' is not stored as a character string." }
        val filePath = rootPath.resolve(name)
        return filePath.let { fileSystem.source(it).buffer().use { sourceBuffer -> sourceBuffer.readUtf8() } }
    }

    override suspend fun retrieveBytes(name: String): ByteArray {
        val tocEntry = requireNotNull(toc.files[name]) { "File '$name' does not exist." }
        require(!tocEntry.isString) { "File '$name' is not stored as a byte array." }
        val filePath = rootPath.resolve(name)
        return filePath.let { fileSystem.source(it).buffer().use { sourceBuffer -> sourceBuffer.readByteArray() } }
    }

    private fun retrieveTOC() {
        if (fileSystem.exists(tocFilePath)) {
            val tocString = tocFilePath.let {
                fileSystem.source(it).buffer().use { sourceBuffer -> sourceBuffer.readUtf8() }
            }
            toc = json.decodeFromString(tocString)
        }
    }

    /**
     * The whole table is rewritten on every change.
     */
    private fun storeTOC() {
        tocFilePath.also {
            fileSystem.sink(it).buffer().use { sinkBuffer ->
                sinkBuffer.writeUtf8(json.encodeToString(toc))
            }
        }
    }

}
