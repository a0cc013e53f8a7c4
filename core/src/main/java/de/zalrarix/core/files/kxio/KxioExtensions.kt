/*
 * Extension functions over kotlinx.io files, defaulting to the system file system. Text and bytes
 * go through buffered sinks and sources closed by use, the JSON helpers build on the string read
 * and write, and the delete helpers walk directories through metadata.
 */
package de.zalrarix.core.files.kxio

import kotlinx.io.buffered
import kotlinx.io.readByteArray
import kotlinx.io.readString
import kotlinx.io.writeString
import kotlinx.io.files.FileSystem
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import okio.Path.Companion.toPath

/**
 * Because T is reified, serializer<T>() is resolved at the call site. The sink opens without
 * append, so any existing file is overwritten.
 */
inline fun <reified T> Path.writeJson(serializableValue: T, format: Json = Json.Default, fileSystem: FileSystem = SystemFileSystem) {
    val json = format.encodeToString(serializer<T>(), serializableValue)
    this.writeString(json, fileSystem)
}

/**
 * Reads the whole file into memory, then decodes it; content that does not match T makes decoding
 * throw.
 */
inline fun <reified T> Path.readJson(format: Json = Json.Default, fileSystem: FileSystem = SystemFileSystem): T {
    val json = this.readString(fileSystem)
    return format.decodeFromString<T>(serializer<T>(), json)
}

/**
 * Deletes depth-first: children go before their directory, because a non-empty directory cannot be
 * deleted. A missing path is a no-op, and entries that are neither directories nor regular files
 * are left in place.
 */
fun FileSystem.deleteRecursively(fileOrDirectory: Path) {
    val metadata = this.metadataOrNull(fileOrDirectory)
    if (metadata != null) {
        if (metadata.isDirectory) {
            this.list(fileOrDirectory).forEach { deleteRecursively(it) }
            this.delete(fileOrDirectory)
        } else if (metadata.isRegularFile) {
            this.delete(fileOrDirectory)
        }
    }
}

// Deletes everything inside a directory but keeps the directory itself.
fun FileSystem.deleteContentRecursively(fileOrDirectory: Path) {
    val metadata = this.metadataOrNull(fileOrDirectory)
    if (metadata != null) {
        if (metadata.isDirectory) {
            // Each child is removed fully, but the top directory itself is not deleted.
            this.list(fileOrDirectory).forEach { deleteRecursively(it) }
        } else if (metadata.isRegularFile) {
            this.delete(fileOrDirectory)
        }
    }
}

/**
 * Conversion goes through the path's string form, which okio parses again.
 */
fun Path.toOkioPath(): okio.Path {
    return this.toString().toPath()
}

val SystemFileSystem: FileSystem get() = kotlinx.io.files.SystemFileSystem

/**
 * Returns false for a missing path instead of throwing.
 */
fun Path.isDirectory(fileSystem: FileSystem = SystemFileSystem): Boolean =
    fileSystem.metadataOrNull(this)?.isDirectory ?: false

fun Path.isRegularFile(fileSystem: FileSystem = SystemFileSystem): Boolean =
    fileSystem.metadataOrNull(this)?.isRegularFile ?: false

fun Path.writeString(content: String, fileSystem: FileSystem = SystemFileSystem) {
    // Closing the buffered sink through use also flushes it.
    fileSystem.sink(this).buffered().use { it.writeString(content) }
}

fun Path.writeBytes(content: ByteArray, fileSystem: FileSystem = SystemFileSystem) {
    fileSystem.sink(this).buffered().use { it.write(content) }
}

fun Path.readString(fileSystem: FileSystem = SystemFileSystem): String {
    return fileSystem.source(this).buffered().use { it.readString() }
}

fun Path.readBytes(fileSystem: FileSystem = SystemFileSystem): ByteArray {
    return fileSystem.source(this).buffered().use { it.readByteArray() }
}

fun Path.delete(fileSystem: FileSystem = SystemFileSystem) {
    fileSystem.delete(this)
}
