/*
 * Walks the managed files browser from the app's start: it creates a folder, uploads into it,
 * opens, downloads and deletes, all through the screen. The gateway's file tree is read and
 * changed directly, so the test can check what was stored and can make a file vanish between two
 * opens. The document pickers are answered by pick(), which takes the intent the activity started
 * last. The content resolver's shadow supplies the picked upload stream and receives the download.
 */
package com.m57.hermescontrol

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import gateway.GatewayStandIn
import gateway.ManagedFiles
import gateway.serveFiles
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.AppHolder
import unnamed.startGatewayForApp

/**
 * From the app's start: System and logs opens the managed files; every part of the browser runs from
 * the screen. The document pickers are answered through the activity result the screen asks for.
 */
@RunWith(RobolectricTestRunner::class)
class FilesScreenTest {
    private lateinit var gateway: GatewayStandIn
    /**
     * The gateway's in-memory tree, keyed by path with no leading slash, where the root is the
     * empty key.
     */
    private lateinit var files: ManagedFiles

    @After
    fun stop() = gateway.close()

    /** Answers the picker the screen started last with [uri], as the document picker would. */
    private fun pick(activity: Activity, uri: Uri) {
        // Takes the intent most recently started for a result. The !! fails the test if the screen
        // started no picker.
        val started = shadowOf(activity).nextStartedActivityForResult!!
        // The result is delivered for the very intent that was started, so it reaches the launcher
        // that asked for it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Runs the posted UI tasks, delayed ones included, so the screen handles the result before
        // the next step.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
    }



    @Test
    fun filesAreBrowsedMadeUploadedOpenedDownloadedAndDeletedFromTheScreen() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        gateway = startGatewayForApp()
        files = gateway.serveFiles()
        AppHolder.setServerUrl(gateway.baseUrl)
        AppHolder.setToken(gateway.token)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(activity, "System and logs")
        ScreenReader.click(activity, "Files")
        ScreenReader.waitFor(activity, "Files: /")

        ScreenReader.type(activity, "New folder", "docs")
        ScreenReader.click(activity, "Create")
        // Folders are listed with a leading "▸ " before their name.
        ScreenReader.click(activity, "▸ docs")
        ScreenReader.waitFor(activity, "Files: /docs")

        val resolver = shadowOf(activity.contentResolver)
        val picked = Uri.parse("content://picker.test/document/notes.txt")
        // "hello files" is 11 bytes long, which is why the row that appears next reads "notes.txt
        // (11 B)".
        resolver.registerInputStream(picked, "hello files".byteInputStream())
        ScreenReader.click(activity, "Upload")
        pick(activity, picked)
        ScreenReader.waitFor(activity, "notes.txt (11 B)")
        // Stored under "docs/notes.txt", the folder and name joined without a leading slash.
        assertArrayEquals("hello files".toByteArray(), files.nodes.getValue("docs/notes.txt").bytes)

        // The same name again is refused by the gateway, and the screen says so.
        resolver.registerInputStream(picked, "other".byteInputStream())
        ScreenReader.click(activity, "Upload")
        pick(activity, picked)
        ScreenReader.waitFor(activity, "Failed to upload file: File already exists: docs/notes.txt")

        // A file opens in a viewer, handed its copy in the cache through the FileProvider.
        ScreenReader.click(activity, "notes.txt (11 B)")
        var view: Intent? = null
        ScreenReader.waitUntil(activity, "no viewer started") {
            // Drains the started activities until one is ACTION_VIEW. When none is queued, the
            // elvis break leaves the loop with view still null, so waitUntil tries again after
            // idling.
            while (view == null) view = (shadowOf(activity).nextStartedActivity ?: break).takeIf { it.action == Intent.ACTION_VIEW }
            view != null
        }
        assertEquals("online.turkservis.aiturk.mobil.fileprovider", view!!.data!!.authority)
        // The copy handed to the viewer is written to the cache directory under the file's name
        // with the hermes_files_ prefix.
        assertEquals("hello files", File(activity.cacheDir, "hermes_files_notes.txt").readText())
        // Taking the file away on the gateway makes the next open fail with its not-found message;
        // it is put back right after for the download.
        files.nodes.remove("docs/notes.txt")
        ScreenReader.click(activity, "notes.txt (11 B)")
        ScreenReader.waitFor(activity, "Failed to open file: Not found: docs/notes.txt")
        files.nodes["docs/notes.txt"] = ManagedFiles.Node(false, "hello files".toByteArray())

        val saved = ByteArrayOutputStream()
        val document = Uri.parse("content://picker.test/document/saved.txt")
        resolver.registerOutputStream(document, saved)
        // clickIn presses the Download button inside the row that holds the notes.txt text.
        ScreenReader.clickIn(activity, "notes.txt (11 B)", "Download")
        pick(activity, document)
        ScreenReader.waitFor(activity, "Saved notes.txt")
        assertEquals("hello files", saved.toString())

        ScreenReader.click(activity, "Up")
        ScreenReader.waitFor(activity, "Files: /")
        ScreenReader.clickIn(activity, "▸ docs", "Delete")
        ScreenReader.waitFor(activity, "Deleted docs")
        // Only the root key is left, so deleting the docs folder also removed the file inside it.
        assertEquals(setOf(""), files.nodes.keys)
    }
}
