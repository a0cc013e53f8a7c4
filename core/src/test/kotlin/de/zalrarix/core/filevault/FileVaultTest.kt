/*
 * Runs one set of FileVault checks against both vault factories. The abstract class holds the
 * tests, and each subclass at the end only supplies its factory. Every vault is created as "docs"
 * under a fresh temporary root, and several tests inspect that folder directly to see what is on
 * disk. The checks cover text and bytes with metadata, refusal of the wrong kind or an unknown
 * name, deleting, reopening a vault on the same root, and a file removed outside the vault.
 */
package de.zalrarix.core.filevault

import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlinx.coroutines.runBlocking

/** Each job of a [FileVault], run through the factory of each file system. */
abstract class FileVaultTest {

    private val root: File = Files.createTempDirectory("vault").toFile()

    /**
     * The function passed in maps the vault name to its storage folder path.
     */
    abstract fun factory(storagePath: (String) -> String): FileVaultFactory

    /**
     * Every call builds a new factory and vault over the same folder. This is how the tests reopen
     * a vault and see what its stored table of contents carries over.
     */
    private suspend fun vault() = factory { File(root, it).path }.createFileVault("docs")

    private val vaultDir get() = File(root, "docs")

    @Test
    fun storesAndRetrievesTextAndBytesWithMetadata() = runBlocking<Unit> {
        val vault = vault()
        val before = Clock.System.now()
        vault.storeString("note.txt", "hello", mapOf("lang" to "en"))
        vault.storeBytes("data.bin", byteArrayOf(1, 2, 3))
        val after = Clock.System.now()

        assertEquals("hello", vault.retrieveString("note.txt"))
        assertContentEquals(byteArrayOf(1, 2, 3), vault.retrieveBytes("data.bin"))
        assertEquals(mapOf("lang" to "en"), vault.metadata("note.txt"))
        assertEquals(emptyMap(), vault.metadata("data.bin"))
        assertEquals(setOf("note.txt", "data.bin"), vault.allFiles())
        assertTrue(vault.exists("note.txt"))
        assertFalse(vault.exists("other"))
        // The timestamp is taken at store time, so it lies between the two clock readings around
        // the stores.
        assertTrue(vault.lastModified("data.bin") in before..after)
        // The file keeps its vault name inside the folder, so the raw content can be read
        // directly.
        assertEquals("hello", File(vaultDir, "note.txt").readText())

        vault.storeString("note.txt", "again")
        assertEquals("again", vault.retrieveString("note.txt"))
        // Storing again without metadata replaces the entry, so the earlier metadata is gone.
        assertEquals(emptyMap(), vault.metadata("note.txt"))
    }

    @Test
    fun refusesTheWrongKindAndMissingNames() = runBlocking<Unit> {
        val vault = vault()
        vault.storeString("note.txt", "hello")
        vault.storeBytes("data.bin", byteArrayOf(1))
        // An entry remembers whether it was stored as text or bytes. Reading it the other way
        // fails just like an unknown name.
        assertFailsWith<IllegalArgumentException> { vault.retrieveBytes("note.txt") }
        assertFailsWith<IllegalArgumentException> { vault.retrieveString("data.bin") }
        assertFailsWith<IllegalArgumentException> { vault.retrieveString("missing") }
        assertFailsWith<IllegalArgumentException> { vault.lastModified("missing") }
        assertFailsWith<IllegalArgumentException> { vault.metadata("missing") }
    }

    @Test
    fun deletesOneOrAll() = runBlocking<Unit> {
        val vault = vault()
        vault.storeString("a", "1")
        vault.storeString("b", "2")
        vault.delete("a")
        assertEquals(setOf("b"), vault.allFiles())
        assertFalse(File(vaultDir, "a").exists())
        vault.delete("b")
        assertEquals(emptySet(), vault.allFiles())
        // Deleting the last entry also removes the table-of-contents file, leaving the folder
        // empty.
        assertEquals(emptyList(), vaultDir.list()!!.toList())

        vault.storeString("c", "3")
        vault.storeBytes("d", byteArrayOf(4))
        vault.deleteAll()
        assertEquals(emptySet(), vault.allFiles())
        assertEquals(emptyList(), vaultDir.list()!!.toList())
        // A vault reopened after deleteAll finds no entries, as no table-of-contents file is left
        // to load.
        assertEquals(emptySet(), vault().allFiles())
    }

    @Test
    fun aVaultOpenedAgainOnTheSameRootSeesWhatWasStored() = runBlocking<Unit> {
        val first = vault()
        first.storeString("note.txt", "hello", mapOf("k" to "v"))
        first.storeBytes("data.bin", byteArrayOf(9))

        val second = vault()
        assertEquals(setOf("note.txt", "data.bin"), second.allFiles())
        // The timestamps are read back unchanged on reopening rather than set anew.
        assertEquals(first.lastModified("note.txt"), second.lastModified("note.txt"))
        assertEquals(mapOf("k" to "v"), second.metadata("note.txt"))
        assertEquals("hello", second.retrieveString("note.txt"))
        assertContentEquals(byteArrayOf(9), second.retrieveBytes("data.bin"))
        // The text-or-bytes flag also survives the reopen.
        assertFailsWith<IllegalArgumentException> { second.retrieveString("data.bin") }
    }

    @Test
    fun aFileRemovedBehindTheVaultsBackIsDroppedWhenRead() = runBlocking<Unit> {
        val vault = vault()
        vault.storeString("gone.txt", "x")
        vault.storeBytes("kept.bin", byteArrayOf(1))
        File(vaultDir, "gone.txt").delete()

        // Reading a name whose file is gone fails and drops the entry. The fresh vault below shows
        // the drop was written back to disk.
        assertFailsWith<IllegalArgumentException> { vault.retrieveString("gone.txt") }
        assertFalse(vault.exists("gone.txt"))
        assertEquals(setOf("kept.bin"), vault().allFiles())
    }

    @Test
    fun refusesARootWhoseParentIsMissing() {
        assertFailsWith<IllegalArgumentException> {
            // The parent of the vault folder is missing. Creation refuses it rather than building
            // the whole chain of folders.
            runBlocking { factory { File(root, "no/such/$it").path }.createFileVault("docs") }
        }
    }
}

class OkioFileVaultTest : FileVaultTest() {
    /**
     * Runs the shared checks against the okio-based vault.
     */
    override fun factory(storagePath: (String) -> String) = OkioFileSystemFileVaultFactory(storagePath)
}

class KxioFileVaultTest : FileVaultTest() {
    /**
     * Runs the same checks against the kotlinx-io-based vault.
     */
    override fun factory(storagePath: (String) -> String) = KxioFileSystemFileVaultFactory(storagePath)
}
