/*
 * Tests the okio Path and FileSystem helpers. It covers text, byte and JSON round trips,
 * segment-wise startsWith, recursive listing, copying and emptying, and zipping and unpacking. The
 * zip helpers run once on the system file system, read back through java.util.zip, and once on a
 * FakeFileSystem, read back through okio's zip file system. Entry names come back in a different
 * shape from each. The last test builds an entry whose name climbs out with '..' and checks that
 * unpacking keeps it inside the target.
 */
package de.zalrarix.core.files.okio

import java.io.FileOutputStream
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import okio.fakefilesystem.FakeFileSystem

class OkioExtensionsTest {

    @Serializable
    data class Sample(val name: String, val values: List<Int>)

    /**
     * A real temporary directory, for the calls made without a file system argument and for the
     * zip tests that need java.io.File.
     */
    private val root = Files.createTempDirectory("okio").toString().toPath()

    /** dir/a.txt, dir/.hidden, dir/sub/b.txt */
    private fun FileSystem.makeTree(dir: Path) {
        /**
         * The hidden file and the nested folder make listing, copying and zipping face a dot-file
         * and more than one level.
         */
        createDirectories(dir / "sub")
        (dir / "a.txt").writeString("a", this)
        (dir / ".hidden").writeString("h", this)
        (dir / "sub" / "b.txt").writeString("b", this)
    }

    @Test
    fun textBytesAndJsonRoundTrip() {
        val text = root / "a.txt"
        text.writeString("äbc")
        assertEquals("äbc", text.readString())
        val bytes = root / "b.bin"
        bytes.writeBytes(byteArrayOf(1, -2, 3))
        assertContentEquals(byteArrayOf(1, -2, 3), bytes.readBytes())
        val json = root / "c.json"
        json.writeJson(Sample("s", listOf(1, 2)))
        assertEquals(Sample("s", listOf(1, 2)), json.readJson<Sample>())
        assertTrue(bytes.isRegularFile())
        assertTrue(root.isDirectory())
        assertFalse((root / "missing").isDirectory())
        // toKxPath must equal the kotlinx-io Path built from the same string.
        assertEquals(kotlinx.io.files.Path("$root/a.txt"), text.toKxPath())
        text.delete()
        assertFalse(text.isRegularFile())
    }

    @Test
    fun startsWithComparesWholeSegments() {
        assertTrue("/a/b/c".toPath().startsWith("/a/b".toPath()))
        // The '..' segment is resolved before comparing, so this path still counts as under /a/b.
        assertTrue("/a/x/../b/c".toPath().startsWith("/a/b".toPath()))
        // Whole segments are compared, so /a/bc is not under /a/b even though its text begins with
        // it.
        assertFalse("/a/bc".toPath().startsWith("/a/b".toPath()))
        assertFalse("/a".toPath().startsWith("/a/b".toPath()))
    }

    @Test
    fun listCopyAndDeleteContent() {
        val fs = FakeFileSystem()
        val source = "/src".toPath()
        fs.makeTree(source)
        // Only regular files are listed. The sub folder itself is missing, and so is .hidden.
        assertEquals(
            setOf(source / "a.txt", source / "sub" / "b.txt"),
            fs.listFilesRecursively(source).toSet()
        )

        val dest = "/dest".toPath()
        fs.createDirectory(dest)
        fs.copyContentRecursively(source, dest)
        assertEquals("b", (dest / "sub" / "b.txt").readString(fs))
        // Copying, unlike listing, carries the hidden file over.
        assertEquals("h", (dest / ".hidden").readString(fs))

        // Emptying keeps dest as a directory with nothing in it.
        fs.deleteContentRecursively(dest)
        assertTrue(dest.isDirectory(fs))
        assertEquals(emptyList(), fs.list(dest))
    }

    @Test
    fun zipDirectoryOnTheSystemFileSystem() = runBlocking<Unit> {
        // The system file system is used so the archive can be opened through java.io.File and
        // ZipFile.
        val fs = systemFileSystem
        val dir = root / "tree"
        fs.makeTree(dir)
        // Names as ZipFile reports them, relative and joined with '/'. The expected sets hold only
        // files and leave out .hidden.
        fun entries(zip: Path) = ZipFile(zip.toFile()).use { z -> z.entries().toList().map { it.name }.toSet() }

        fs.zipDirectory(dir, root / "plain.zip")
        assertEquals(setOf("a.txt", "sub/b.txt"), entries(root / "plain.zip"))
        // withParent = true prefixes every entry with the zipped folder's name, here "tree".
        fs.zipDirectory(dir, root / "parent.zip", withParent = true)
        assertEquals(setOf("tree/a.txt", "tree/sub/b.txt"), entries(root / "parent.zip"))
        // A regular file as the source is refused with IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> { fs.zipDirectory(dir / "a.txt", root / "x.zip") }

        val out = root / "out"
        fs.createDirectory(out)
        // The parent-prefixed archive recreates the tree folder under out.
        fs.unpackZip(root / "parent.zip", out)
        assertEquals("b", (out / "tree" / "sub" / "b.txt").readString())
    }

    @Test
    fun zipDirectoryOnAnotherFileSystem() = runBlocking<Unit> {
        val fs = FakeFileSystem()
        val dir = "/data/tree".toPath()
        fs.makeTree(dir)
        // okio's zip file system on the same fake reports names as absolute paths, and the filter
        // removes directory entries.
        fun entries(zip: Path) = fs.openZipFile(zip).let { z ->
            z.listRecursively("/".toPath()).filter { z.metadata(it).isRegularFile }.map { it.toString() }.toSet()
        }

        fs.zipDirectory(dir, "/data/plain.zip".toPath())
        assertEquals(setOf("/a.txt", "/sub/b.txt"), entries("/data/plain.zip".toPath()))
        fs.zipDirectory(dir, "/data/parent.zip".toPath(), withParent = true)
        assertEquals(setOf("/tree/a.txt", "/tree/sub/b.txt"), entries("/data/parent.zip".toPath()))
        // The root is a directory, so this refusal comes from asking for a parent prefix on it,
        // not from the source being a file.
        assertFailsWith<IllegalArgumentException> { fs.zipDirectory("/".toPath(), "/x.zip".toPath(), withParent = true) }
    }

    @Test
    fun unpackZipKeepsAnEntryWithDotDotInsideTheTarget() {
        val zip = root / "evil.zip"
        ZipOutputStream(FileOutputStream(zip.toFile())).use {
            // Joined to out unchecked, this name would land in root, one level above the target.
            it.putNextEntry(ZipEntry("../evil.txt"))
            it.write("x".toByteArray())
        }
        val out = root / "unpacked"
        systemFileSystem.createDirectory(out)
        systemFileSystem.unpackZip(zip, out)
        // Nothing may appear beside out. The entry lands directly inside out with the '..'
        // dropped.
        assertFalse((root / "evil.txt").isRegularFile())
        assertEquals("x", (out / "evil.txt").readString())
    }
}
