package de.zalrarix.core.files.okio

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.use
import okio.FileSystem
import okio.Path
import okio.openZip

/**
 * Get the system file system using Okio.
 */
val systemFileSystem: FileSystem
  get() = FileSystem.SYSTEM

/**
 * Open a zip file using Okio.
 *
 * @param zipPath the [Path] to the zip file
 *
 * @return the [FileSystem] for the zip file (a zip file is basically a file system)
 */
fun FileSystem.openZipFile(zipPath: Path): FileSystem = openZip(zipPath)

/**
 * Zip a directory using Okio asynchronously.
 *
 * Implementation depends on the [FileSystem] type.
 * If the [FileSystem] is [FileSystem.SYSTEM], the implementation will use the Java [File] API.
 * Otherwise, the implementation will use portable [okio.Path] API, which is less performant.
 *
 * @param directory the directory to zip
 * @param zipFile the zip file to create
 * @param withParent whether to include the directory itself in the zip file
 *
 * @throws IllegalArgumentException if the [directory] does not exist or is not a directory
 * @throws IllegalArgumentException if the [directory] has no parent and [withParent] is `true`
 */
suspend fun FileSystem.zipDirectory(
  directory: Path,
  zipFile: Path,
  withParent: Boolean = false,
) = if (this == FileSystem.SYSTEM) {
  // Equality with FileSystem.SYSTEM selects the java.io path; any other file system, including
  // fakes or zip file systems, uses the portable path.
  zipDirectorySystem(directory, zipFile, withParent)
} else {
  zipDirectoryPortable(directory, zipFile, withParent)
}

/** portable Okio implementation (less performant) */
private fun FileSystem.zipDirectoryPortable(
  directory: Path,
  zipFile: Path,
  withParent: Boolean,
) {
  val dirMetadata = metadata(directory)
  require(dirMetadata.isDirectory) { "Not a directory: '$directory'" }
  val rootDir =
    if (withParent) {
      // A root path has no parent, so including the directory itself is impossible there.
      requireNotNull(directory.parent) {
        "Path '$directory' has no parent path."
      }
    } else {
      directory
    }
  // The whole archive is built in memory before anything is written, so memory use grows with the
  // total size of the zipped files.
  ByteArrayOutputStream().use { fos ->
    ZipOutputStream(fos).use { zos ->
      listFilesRecursively(directory).forEach { filePath ->
        val relFilePathString =
          filePath
            .normalized()
            .relativeTo(rootDir)
            .toString()
            .replace('\\', '/')
        // Zip entry names use '/' on every platform, so Windows separators are rewritten first.
        zos.putNextEntry(ZipEntry(relFilePathString))
        // Each file is read completely into memory before it is written to the entry.
        val bytes = filePath.readBytes(this)
        zos.write(bytes, 0, bytes.size)
      }
    }
    // the zip stream has to be closed first, so that the archive is complete
    zipFile.writeBytes(fos.toByteArray(), this)
  }
}

/** SYSTEM implementation (more performant) */
private fun FileSystem.zipDirectorySystem(
  directory: Path,
  zipFile: Path,
  withParent: Boolean,
) {
  val dirMetadata = metadata(directory)
  require(dirMetadata.isDirectory) { "Not a directory: '$directory'" }
  // A root path has no parent, so including the directory itself is impossible there.
  require(!withParent || directory.parent != null) { "Path '$directory' has no parent path." }
  // The checks above run first, because the java.io code gives no such checks. The absolute file
  // gives a relative single-name directory its parent.
  directory.toFile().absoluteFile.zipDirectory(zipFile.toFile(), withParent)
}

/**
 * Helper function to populate the list of files in a directory.
 *
 * @param dir the directory to zip
 *
 * @return a list of full file paths
 */
@Throws(IOException::class)
private fun populateFilesList(dir: File): List<String> = doPopulateFilesList(dir, mutableListOf()).toList()

/**
 * Helper function to populate the list of files in a directory (recursive).
 *
 * @param dir the directory to zip
 * @param filesListInDir the accumulating list of files
 */
private fun doPopulateFilesList(
  dir: File,
  filesListInDir: MutableList<String>,
): MutableList<String> {
  // get all the files from a directory
  dir.listFiles()?.forEach { file ->
    if (file.isFile && !file.name.startsWith('.')) {
      filesListInDir.add(file.absolutePath)
    } else {
      // Hidden files land here too; listFiles() returns null for a regular file, so they are
      // skipped rather than recursed into.
      doPopulateFilesList(file, filesListInDir)
    }
  }
  return filesListInDir
}

/**
 * Zip a directory using Java IO (=synchronous).
 *
 * @param zipFile the zip file to create
 * @param withParent whether to include the directory itself in the zip file
 */
private fun File.zipDirectory(
  zipFile: File,
  withParent: Boolean = false,
) {
  FileOutputStream(zipFile).use { fos ->
    ZipOutputStream(fos).use { zos ->
      val buffer = ByteArray(1024)
      populateFilesList(this).forEach { filePath ->
        val start = 1 + (if (withParent) parentFile.absolutePath else absolutePath).length
        val end = filePath.length
        val relFilePath = filePath.substring(start, end)
        val relFilePathString = relFilePath.replace('\\', '/')
        val ze = ZipEntry(relFilePathString)
        zos.putNextEntry(ze)
        FileInputStream(filePath).use { fis ->
          var len: Int
          // read() returns -1 at end of stream, which ends the loop.
          while (fis.read(buffer).also { len = it } > 0) {
            zos.write(buffer, 0, len)
          }
        }
      }
    }
  }
}
