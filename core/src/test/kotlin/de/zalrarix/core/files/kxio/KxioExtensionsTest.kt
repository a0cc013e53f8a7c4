/*
 * Round-trips text, bytes and JSON through the kotlinx-io Path extensions, then checks the two
 * recursive delete helpers. All of it runs on the real file system inside a temporary directory
 * made for each test instance.
 */
package de.zalrarix.core.files.kxio

import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.io.files.Path
import kotlinx.serialization.Serializable
import okio.Path.Companion.toPath

class KxioExtensionsTest {

    @Serializable
    data class Sample(val name: String, val values: List<Int>)

    /**
     * A kotlinx-io Path built from the JDK temporary directory, so the extensions work on actual
     * files.
     */
    private val root = Path(Files.createTempDirectory("kxio").toString())

    @Test
    fun textBytesAndJsonRoundTrip() {
        val text = Path(root, "a.txt")
        /**
         * The non-ASCII character and the newline check that text passes through as UTF-8
         * unchanged.
         */
        text.writeString("äbc\nxyz")
        assertEquals("äbc\nxyz", text.readString())
        /**
         * Writing a shorter string must replace the file, not leave the tail of the earlier text
         * behind.
         */
        text.writeString("short")
        assertEquals("short", text.readString())

        val bytes = Path(root, "b.bin")
        bytes.writeBytes(byteArrayOf(0, -1, 42))
        assertContentEquals(byteArrayOf(0, -1, 42), bytes.readBytes())

        val json = Path(root, "c.json")
        json.writeJson(Sample("s", listOf(1, 2)))
        assertEquals(Sample("s", listOf(1, 2)), json.readJson<Sample>())

        assertTrue(bytes.isRegularFile())
        assertFalse(bytes.isDirectory())
        assertTrue(root.isDirectory())
        /**
         * toOkioPath must give the same path as parsing the string form with okio.
         */
        assertEquals("$root/a.txt".toPath(), text.toOkioPath())
        bytes.delete()
        assertFalse(bytes.isRegularFile())
    }

    @Test
    fun deleteRecursivelyAndDeleteContentRecursively() {
        val dir = Path(root, "dir")
        SystemFileSystem.createDirectories(Path(dir, "sub", "deeper"))
        Path(dir, "sub", "deeper", "f.txt").writeString("x")
        Path(dir, "g.txt").writeString("y")

        // The directory survives while everything inside it goes, including nested subdirectories.
        SystemFileSystem.deleteContentRecursively(dir)
        assertTrue(dir.isDirectory())
        assertEquals(emptyList(), SystemFileSystem.list(dir).toList())

        Path(dir, "h.txt").writeString("z")
        // Given a regular file, deleteContentRecursively removes that file itself.
        SystemFileSystem.deleteContentRecursively(Path(dir, "h.txt"))
        assertFalse(Path(dir, "h.txt").isRegularFile())

        SystemFileSystem.createDirectories(Path(dir, "sub"))
        Path(dir, "sub", "i.txt").writeString("w")
        // Unlike the content variant, deleteRecursively also removes the directory itself.
        SystemFileSystem.deleteRecursively(dir)
        assertFalse(SystemFileSystem.exists(dir))
        // A missing path is ignored.
        SystemFileSystem.deleteRecursively(dir)
    }
}
