/*
 * Extension functions on okio Path and FileSystem for copying and clearing directory trees,
 * extracting zip archives with a check that keeps entries inside the target, listing files, and
 * reading or writing strings, bytes and JSON. Most of them use systemFileSystem unless another
 * FileSystem is passed. Copying and unzipping first collect the regular files into a list. Each
 * file is then streamed through a buffered source into a buffered sink, after its parent
 * directories are created. The JSON helpers pick a serializer from the reified type and pass the
 * text to writeString or readString.
 */
package de.zalrarix.core.files.okio

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer

// True if all segments of the normalized other path match the leading segments of this normalized path.
fun Path.startsWith(other: Path): Boolean {
    val normalizedThis = this.normalized()
    val normalizedOther = other.normalized()

    // Guards the slice below against going out of range: this a/b with other a/b/c gives 3 > 2, so
    // the result is false. An empty other has no segments and matches any path.
    if (normalizedOther.segments.size > normalizedThis.segments.size) {
        return false
    }

    // Keeps only the positions among the first n segments that differ, so an empty result means
    // all of them matched. For example, a/b/c against a/b compares [a,b] with [a,b] and returns
    // true.
    return normalizedThis.segments.slice(0 until normalizedOther.segments.size).filterIndexed { index, s ->
        normalizedOther.segments[index] != s
    }.isEmpty()
}

fun FileSystem.copyContentRecursively(sourceDir: Path, destDir: Path) {
    require(sourceDir.isDirectory(this))
    require(destDir.isDirectory(this))

    // toList finishes the whole listing before any file is written.
    listRecursively(sourceDir)
        .filter { metadata(it).isRegularFile }
        .toList()
        .forEach { sourceFilePath ->

            source(sourceFilePath).buffer().use { sourceFile ->
                val relativeFilePath = sourceFilePath.relativeTo(sourceDir).toString().trimStart('/')
                // The leading slash is trimmed so the `/` operator treats the string as a child of
                // destDir rather than as an absolute path.
                val fileToWrite = destDir / relativeFilePath

                fileToWrite.createParentDirectories(this)

                sink(fileToWrite).buffer().use { sink ->
                    sink.writeAll(sourceFile)
                }
            }
        }
}

fun FileSystem.deleteContentRecursively(fileOrDirectory: Path) {
    val fileMetadata = metadata(fileOrDirectory)

    // Only the entries under a directory are removed and the directory itself stays. Paths that
    // are neither directories nor regular files are left as they are.
    if (fileMetadata.isDirectory) {
        list(fileOrDirectory).forEach {
            deleteRecursively(it)
        }
    } else if (fileMetadata.isRegularFile) {
        delete(fileOrDirectory)
    }
}

fun FileSystem.unpackZip(zipFile: Path, destDir: Path) {
    val zipFilesystem = openZipFile(zipFile)

    zipFilesystem.listRecursively("/".toPath())
        .filter { zipFilesystem.metadata(it).isRegularFile }
        .toList()
        .forEach { zipFilePath ->

            zipFilesystem.source(zipFilePath).buffer().use { source ->
                val relativeFilePath = zipFilePath.toString().trimStart('/')
                val normalizedEntryPath = relativeFilePath.toPath(normalize = true)
                val fileToWrite = destDir / relativeFilePath

                // Rejects absolute entries and entries that still begin with .. after normalizing,
                // such as ../x. It also rejects any entry whose joined target does not start with
                // destDir.
                require(
                    !normalizedEntryPath.isAbsolute &&
                        normalizedEntryPath.segments.firstOrNull() != ".." &&
                        fileToWrite.startsWith(destDir)
                ) { "Zip entry '$zipFilePath' is outside of the target directory." }

                fileToWrite.createParentDirectories(this)

                sink(fileToWrite).buffer().use { sink ->
                    sink.writeAll(source)
                }
            }
        }
}

/**
 * Passing false means symlinks are not followed. Only the file's own name is checked for a leading
 * dot, so files inside a dot-named directory are still listed.
 */
fun FileSystem.listFilesRecursively(dir: Path): List<Path> = listRecursively(dir, false)
    .filter { metadata(it).isRegularFile && !it.name.startsWith('.') }
    .toList()

fun Path.toKxPath(): kotlinx.io.files.Path {
    return kotlinx.io.files.Path(toString())
}

/**
 * metadataOrNull yields null for a missing path, so both checks return false in that case.
 */
fun Path.isDirectory(fileSystem: FileSystem = systemFileSystem): Boolean = fileSystem.metadataOrNull(this)?.isDirectory == true
fun Path.isRegularFile(fileSystem: FileSystem = systemFileSystem): Boolean = fileSystem.metadataOrNull(this)?.isRegularFile == true

fun Path.writeString(content: String, fileSystem: FileSystem = systemFileSystem) {
    fileSystem.sink(this).buffer().use { sink ->
        sink.writeUtf8(content)
    }
}

fun Path.writeBytes(content: ByteArray, fileSystem: FileSystem = systemFileSystem) {
    fileSystem.sink(this).buffer().use { sink ->
        sink.write(content)
    }
}

fun Path.readString(fileSystem: FileSystem = systemFileSystem): String {
    return fileSystem.source(this).buffer().use { source ->
        source.readUtf8()
    }
}

fun Path.readBytes(fileSystem: FileSystem = systemFileSystem): ByteArray {
    return fileSystem.source(this).buffer().use { source ->
        source.readByteArray()
    }
}

fun Path.delete(fileSystem: FileSystem = systemFileSystem) {
    fileSystem.delete(this)
}

inline fun <reified T> Path.writeJson(
    serializableValue: T,
    format: Json = Json.Default,
    fileSystem: FileSystem = systemFileSystem
) {
    val jsonString = format.encodeToString(
        serializer = serializer<T>(),
        value = serializableValue
    )
    this.writeString(jsonString, fileSystem)
}

inline fun <reified T> Path.readJson(
    format: Json = Json.Default,
    fileSystem: FileSystem = systemFileSystem
): T {
    val jsonString = this.readString(fileSystem)
    return format.decodeFromString(
        deserializer = serializer<T>(),
        string = jsonString
    )
}

/**
 * A path with no parent creates nothing.
 */
private fun Path.createParentDirectories(fileSystem: FileSystem) {
    this.parent?.let {
        fileSystem.createDirectories(it)
    }
}
