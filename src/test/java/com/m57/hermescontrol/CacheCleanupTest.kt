/*
 * PastedImagesApp seeds the cache's pasted_images folder before the app's own onCreate runs. Each
 * test joins the app's cacheCleanup job and then checks what is left. The second test uses the
 * default app, so the folder never exists.
 */
package com.m57.hermescontrol

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreStandIn
import java.io.File

/** The app with two pasted images in its cache before it starts: one 8 days old, one from now. */
class PastedImagesApp : HermesControlApp() {
    override fun onCreate() {
        // Installed before super.onCreate, so it is in place when the app's start runs.
        AndroidKeyStoreStandIn.install()
        val dir = File(cacheDir, "pasted_images").apply { mkdirs() }
        // 8 days is 691,200,000 ms back, beyond the 7-day limit.
        File(dir, "old.png").apply { writeText("old") }.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000)
        // Keeps the current modification time, well inside the limit.
        File(dir, "fresh.png").writeText("fresh")
        super.onCreate()
    }
}

/** The app's start removes pasted images older than 7 days (CacheCleanup kind 1). */
@RunWith(RobolectricTestRunner::class)
class CacheCleanupTest {
    @Test
    @Config(application = PastedImagesApp::class)
    fun theStartRemovesOldPastedImagesAndKeepsFreshOnes() {
        val app = RuntimeEnvironment.getApplication() as HermesControlApp
        runBlocking { app.cacheCleanup.join() }
        val dir = File(app.cacheDir, "pasted_images")
        assertFalse(File(dir, "old.png").exists())
        assertTrue(File(dir, "fresh.png").exists())
    }

    @Test
    fun withoutPastedImagesTheStartsCleanupEndsQuietly() {
        val app = RuntimeEnvironment.getApplication() as HermesControlApp
        runBlocking { app.cacheCleanup.join() }
        // Cleanup does not create the folder, and its job ends normally rather than cancelled.
        assertFalse(File(app.cacheDir, "pasted_images").exists())
        assertFalse(app.cacheCleanup.isCancelled)
    }
}
