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
        // With Unconfined, view model coroutines begin on the calling thread, so the blank-name
        // test can read the state right after the call without waiting.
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

    /**
     * Suspends on the state flow until a value passes check, for up to thirty seconds, then fails
     * with the last state in the message.
     */
    private fun until(check: (BrowserUiState) -> Boolean): BrowserUiState =
        runBlocking { withTimeoutOrNull(30_000) { vm.state.first(check) } } ?: throw AssertionError("timed out in " + vm.state.value)

    /**
     * Checking only the condition could accept a state from the middle of an operation; requiring
     * both flags off makes each step finish first.
     */
    private fun settled(check: (BrowserUiState) -> Boolean) = until { !it.isLoading && !it.isBusy && check(it) }

    @Test
    fun aBinaryFileIsDownloadedAsItsBytes() {
        val binary = byteArrayOf(0, -1, 7, -128, 42)
        files.nodes["b.bin"] = ManagedFiles.Node(false, binary)
        vm.load("")
        val entry = settled { it.entries.size == 1 }.entries[0]
        val saved = ByteArrayOutputStream()
        // The stream factory hands back the test's buffer, so the downloaded bytes end up there.
        vm.download(entry) { saved }
        settled { it.message == "Saved b.bin" }
        assertArrayEquals(binary, saved.toByteArray())
    }

    @Test
    fun aFolderIsDeletedWithItsContents() {
        vm.load("")
        settled { true }
        vm.createDirectory("docs")
        settled { it.entries.size == 1 }
        vm.open(vm.state.value.entries[0]) {}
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
        // The opener returns null, as it does for a picked file that can't be read.
        vm.upload("gone.txt", false) { null }
        assertTrue(settled { it.errorMessage != null }.errorMessage!!.startsWith("Failed to upload file: Could not read the picked file"))
        assertEquals(setOf(""), files.nodes.keys)
    }

    @Test
    fun pathsJoinAndClimbWithinTheRoot() {
        assertEquals("docs/a.txt", fileChildOf("docs/", "a.txt"))
        assertEquals("a.txt", fileChildOf("", "a.txt"))
        // fileParentOf drops the last segment; the root has no parent and gives null.
        assertEquals("docs", fileParentOf("docs/sub"))
        assertEquals("", fileParentOf("docs"))
        assertNull(fileParentOf(""))
    }
}
