package unnamed

import gateway.GatewayStandIn
import gateway.ManagedFiles
import gateway.serveFiles
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The managed files browser through FileBrowserViewModel and ApiService2 against the gateway stand-in. */
@OptIn(ExperimentalCoroutinesApi::class)
class FilesTest {
    private lateinit var gateway: GatewayStandIn
    private lateinit var files: ManagedFiles
    private lateinit var vm: FileBrowserViewModel

    @Before
    fun setUp() {
        Dispatchers.setMain(Dispatchers.Unconfined)
        gateway = startGatewayForApp()
        files = gateway.serveFiles()
        vm = FileBrowserViewModel()
    }

    @After
    fun tearDown() {
        gateway.close()
        Dispatchers.resetMain()
    }

    private fun until(check: (BrowserUiState) -> Boolean): BrowserUiState =
        runBlocking { withTimeoutOrNull(30_000) { vm.state.first(check) } } ?: throw AssertionError("timed out in " + vm.state.value)

    private fun settled(check: (BrowserUiState) -> Boolean) = until { !it.isLoading && !it.isBusy && check(it) }

    @Test
    fun browsesMakesUploadsReadsDownloadsAndDeletesFiles() {
        vm.load("")
        assertNull(settled { true }.parentPath)
        vm.createDirectory("docs")
        settled { it.entries.size == 1 }
        vm.createDirectory("notes")
        assertEquals(listOf("docs", "notes"), settled { it.entries.size == 2 }.entries.map { it.name })

        vm.open(vm.state.value.entries.first { it.name == "docs" })
        assertEquals("", settled { it.path == "docs" }.parentPath)
        val binary = byteArrayOf(0, -1, 7, -128, 42)
        vm.upload("a.txt", false) { "hello files".byteInputStream() }
        settled { it.message == "File uploaded" && it.entries.size == 1 }
        vm.upload("b.bin", false) { binary.inputStream() }
        val listed = settled { it.entries.size == 2 }
        assertEquals(listOf("docs/a.txt", "docs/b.bin"), listed.entries.map { it.path })
        assertEquals(11L, listed.entries[0].size)

        // A harmless mistake: the same name again without overwrite; the upload's own message says so.
        vm.upload("a.txt", false) { "other".byteInputStream() }
        assertEquals("Failed to upload file: HTTP 409: File already exists: docs/a.txt", settled { it.errorMessage != null }.errorMessage)
        assertArrayEquals("hello files".toByteArray(), files.nodes.getValue("docs/a.txt").bytes)

        vm.open(listed.entries[0])
        assertEquals("hello files", settled { it.openFile != null }.openFile!!.content)
        val saved = ByteArrayOutputStream()
        vm.download(listed.entries[1]) { saved }
        settled { it.message == "Saved b.bin" }
        assertArrayEquals(binary, saved.toByteArray())

        vm.delete(listed.entries[0])
        assertEquals(listOf("b.bin"), settled { it.message == "Deleted a.txt" && it.entries.size == 1 }.entries.map { it.name })
        vm.navigateUp()
        assertEquals(2, settled { it.path == "" }.entries.size)
    }

    @Test
    fun aFolderIsDeletedWithItsContents() {
        vm.load("")
        settled { true }
        vm.createDirectory("docs")
        settled { it.entries.size == 1 }
        vm.open(vm.state.value.entries[0])
        settled { it.path == "docs" }
        vm.upload("a.txt", false) { "x".byteInputStream() }
        settled { it.entries.size == 1 }
        vm.navigateUp()
        val root = settled { it.path == "" && it.entries.size == 1 }
        vm.delete(root.entries[0])
        settled { it.message == "Deleted docs" && it.entries.isEmpty() }
        assertEquals(setOf(""), files.nodes.keys)
    }

    @Test
    fun aBlankFolderNameIsRefusedBeforeSending() {
        vm.createDirectory("   ")
        assertEquals("Folder name is required", vm.state.value.errorMessage)
        assertFalse(vm.state.value.isBusy)
        assertEquals(setOf(""), files.nodes.keys)
    }

    @Test
    fun anUnreadablePickedFileIsNotSent() {
        vm.upload("gone.txt", false) { null }
        assertTrue(settled { it.errorMessage != null }.errorMessage!!.startsWith("Failed to upload file: Could not read the picked file"))
        assertEquals(setOf(""), files.nodes.keys)
    }

    @Test
    fun pathsJoinAndClimbWithinTheRoot() {
        assertEquals("docs/a.txt", fileChildOf("docs/", "a.txt"))
        assertEquals("a.txt", fileChildOf("", "a.txt"))
        assertEquals("docs", fileParentOf("docs/sub"))
        assertEquals("", fileParentOf("docs"))
        assertNull(fileParentOf(""))
    }
}
