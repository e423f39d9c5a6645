/*
 * Checks UpdateViewModel and GitHubReleaseClient against a local ReleaseServerStandIn. The server
 * pages its release list two at a time and can fail, cut downloads or hand out a next link to
 * another host. setUp publishes four releases, points GitHubReleaseClient.releaseServerUrl at that
 * server and makes Dispatchers.Main unconfined; tearDown restores both and deletes the temporary
 * folder. checked() waits for a check to finish, and download() runs one file download while
 * logging progress. The tests cover finding a newer release across pages, leaving no partial file,
 * the up-to-date and disabled cases, and reported server errors.
 */
package unnamed

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.m57.hermescontrol.HermesControlApp
import stubs.releases.Release
import stubs.releases.ReleaseServerStandIn

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    /**
     * 100 000 bytes of varying content, so a truncated or misordered download cannot compare
     * equal.
     */
    private val apk = ByteArray(100_000) { (it * 31 % 251).toByte() }
    private lateinit var server: ReleaseServerStandIn
    private lateinit var dir: File
    /**
     * Read once at construction so that tearDown can put the shared URL back for other tests.
     */
    private val realServerUrl = GitHubReleaseClient.releaseServerUrl

    @Before
    fun setUp() {
        // viewModelScope uses Dispatchers.Main; making it Unconfined runs view-model work on the
        // calling thread without a looper.
        Dispatchers.setMain(Dispatchers.Unconfined)
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        // perPage = 2 splits the four releases over two pages, so finding the update needs a
        // second request.
        server = ReleaseServerStandIn(perPage = 2).start()
        // Oldest first: the list serves the last two on page 1, the first two on page 2.
        server.publish(Release("v1.0.0", "First release", apk = ByteArray(10)))
        server.publish(Release("v2.0.0", "Faster sync", apkName = "hermes-2.0.0.apk", apk = apk))
        server.publish(Release("v2.1.0-beta", "Beta", prerelease = true, apk = ByteArray(10)))
        server.publish(Release("v2.1.0", "Not yet published", draft = true, apk = ByteArray(10)))
        // A process-wide setting: every GitHubReleaseClient made in these tests uses this server.
        GitHubReleaseClient.releaseServerUrl = server.repositoryUrl
        dir = Files.createTempDirectory("update").toFile()
    }

    @After
    fun tearDown() {
        GitHubReleaseClient.releaseServerUrl = realServerUrl
        server.close()
        Dispatchers.resetMain()
        dir.deleteRecursively()
    }

    private fun checked(vm: UpdateViewModel): UpdateUiState =
        runBlocking { withTimeout(10_000) { vm.updateState.first { !it.isChecking } } }

    private fun download(client: GitHubReleaseClient, url: String, file: File, progress: MutableList<Long>): Boolean =
        runBlocking {
            withTimeout(10_000) {
                // The callback logs the bytes written so far and ignores its second argument; the
                // result is cast to Boolean.
                client.downloadFile(url, file) { written, _ -> progress.add(written) } as Boolean
            }
        }

    @Test
    fun findsTheNewerReleaseOnTheSecondPageAndDownloadsItsApk() {
        // Installed version is 1.4.2. v1.0.0 is older, and the draft and prerelease on page 1 are
        // not offered, so v2.0.0 is found only on page 2.
        val vm = UpdateViewModel(GitHubReleaseClient(), "1.4.2")
        vm.checkForUpdate()
        val state = checked(vm)

        val update = state.availableUpdate!!
        assertNull(state.error)
        assertEquals("v2.0.0", update.latestTag)
        assertEquals("Faster sync", update.releaseNotes)
        // sizeBytes is the length of the 100 000-byte apk.
        assertEquals(apk.size.toLong(), update.sizeBytes)
        assertTrue(update.apkUrl.endsWith("/releases/download/v2.0.0/hermes-2.0.0.apk"))
        // Exactly two list requests are made, the second through ?page=2.
        assertEquals(listOf("/repos/example-owner/example-app/releases", "/repos/example-owner/example-app/releases?page=2"), server.requestedPaths)

        val file = File(dir, "update.apk")
        val progress = mutableListOf<Long>()
        assertTrue(download(vm.releaseClient, update.apkUrl, file, progress))
        assertArrayEquals(apk, file.readBytes())
        // The last progress value equals the full size, so progress is reported through to the
        // end.
        assertEquals(apk.size.toLong(), progress.last())
    }

    @Test
    fun aFailedDownloadLeavesNoPartialFile() {
        val client = GitHubReleaseClient()
        // The download URL is the repository URL with /repos/ removed, plus the release asset
        // path.
        val url = server.repositoryUrl.replace("/repos/", "/") + "/releases/download/v2.0.0/hermes-2.0.0.apk"
        val file = File(dir, "update.apk")

        server.cutDownloads = true
        val progress = mutableListOf<Long>()
        // The server cuts the transfer midway; the call returns false instead of throwing, and the
        // part already written is removed.
        assertFalse(download(client, url, file, progress))
        assertTrue("some bytes were written before the cut", progress.isNotEmpty())
        assertFalse(file.exists())

        // A missing file on the server and an address that is not http(s) fail the same way.
        file.writeBytes(ByteArray(3))
        // v9.9.9 has no asset, and the three-byte file written just before is deleted as well.
        assertFalse(download(client, url.replace("v2.0.0", "v9.9.9"), file, mutableListOf()))
        assertFalse(file.exists())
        // An ftp address also fails with false.
        assertFalse(download(client, "ftp://example.invalid/app.apk", file, mutableListOf()))
    }

    @Test
    fun noNewerReleaseIsReportedAndRetryFindsOneOncePublished() {
        // Installed version 2.0.0 equals the newest release with an APK, so the state carries an
        // error message and no update.
        val vm = UpdateViewModel(GitHubReleaseClient(), "2.0.0")
        vm.checkForUpdate()
        val upToDate = checked(vm)
        assertNull(upToDate.availableUpdate)
        assertEquals("No release newer than the installed 2.0.0", upToDate.error)

        server.publish(Release("v2.0.1", "Fixes", apk = apk))
        // With the update check's setting off, a check asks the server nothing.
        AppHolder.settings().update(BooleanSettingUpdate(false, 7))
        server.requestedPaths.clear()
        vm.retry()
        // With the setting disabled, retry ends in the default UpdateUiState, with no update and
        // no error.
        assertEquals(UpdateUiState(), checked(vm))
        assertTrue(server.requestedPaths.isEmpty())

        AppHolder.settings().update(BooleanSettingUpdate(true, 7))
        vm.retry()
        // Once re-enabled, the same retry finds v2.0.1, which was published after the first check.
        assertEquals("v2.0.1", checked(vm).availableUpdate!!.latestTag)
    }

    @Test
    fun aFailingServerAMissingRepositoryAndAForeignNextLinkAreReported() {
        server.failWith = 502
        val failing = UpdateViewModel(GitHubReleaseClient(), "1.0.0")
        failing.checkForUpdate()
        // An HTTP 502 on the list request is reported with its status code.
        assertEquals("GitHub releases request failed (502)", checked(failing).error)
        server.failWith = null

        // A next link to another host is not followed: page 1 holds only a draft and a prerelease.
        server.nextLinkBase = "http://example.invalid/repos/example-owner/example-app/releases"
        server.requestedPaths.clear()
        val foreign = UpdateViewModel(GitHubReleaseClient(), "1.0.0")
        foreign.checkForUpdate()
        assertEquals("No release with an APK was found", checked(foreign).error)
        // Only page 1 is fetched. Its draft and prerelease offer no APK update, which gives this
        // message.
        assertEquals(listOf("/repos/example-owner/example-app/releases"), server.requestedPaths)

        // With the repository path renamed, the check reports the same message as for a list with
        // no usable release.
        GitHubReleaseClient.releaseServerUrl = server.repositoryUrl.replace("example-app", "missing-app")
        val missing = UpdateViewModel(GitHubReleaseClient(), "1.0.0")
        missing.checkForUpdate()
        assertEquals("No release with an APK was found", checked(missing).error)
    }
}
