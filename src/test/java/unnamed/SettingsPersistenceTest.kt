/*
 * Checks that settings and connection profiles written through SettingsViewModel and AppHolder
 * persist across a simulated restart. The test cancels the running app scope, runs AppInitializer
 * again on a fresh scope over the same preference files, and reads everything back through a new
 * SettingsViewModel. The field scope tracks whichever scope is current, so @After and a second
 * restart cancel the right one. The raw secure preferences are checked to hold no plaintext token.
 * One test removes the AndroidKeyStoreStandIn provider to show that start-up ends in
 * AppState.Failed, and @After reinstalls it for the tests that follow.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import org.robolectric.RuntimeEnvironment
import com.m57.hermescontrol.HermesControlApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.keystore.AndroidKeyStoreStandIn
import java.security.Security

/**
 * Settings and connection profiles through the app's own classes: the app starts (AppInitializer
 * on HermesControlApp's scope), a change is made, the app is "restarted" (its scope ends, a new
 * AppInitializer runs on the same files) and the change is still there.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsPersistenceTest {
    /**
     * The Robolectric application; its startup job and appScope belong to the first start, before
     * any restart.
     */
    private lateinit var app: HermesControlApp
    /**
     * Null until restart() or the keystore test creates a scope. From then on it is the live
     * scope, since app.appScope has already been cancelled.
     */
    private var scope: CoroutineScope? = null

    @Before
    fun startApp() {
        app = RuntimeEnvironment.getApplication() as HermesControlApp
        // Start-up runs asynchronously on the app scope; joining it makes sure AppHolder is
        // initialised before a test touches it.
        runBlocking { app.startup.join() }
        assertEquals(AppState.Ready, AppHolder.initState.value)
    }

    @After
    fun stop() {
        // Only a scope this test created is cancelled here. When no restart happened, scope is
        // null and the app's own scope is left as it is.
        runBlocking { scope?.coroutineContext?.get(Job)?.cancelAndJoin() }
        // Registers the provider again, because withoutTheKeystoreStartUpFailsAndSaysSo removes it
        // and later tests need it for the encrypted preferences.
        AndroidKeyStoreStandIn.install()
    }

    /** Ends the running app's scope and runs the start-up work again on the same files. */
    private fun restart() {
        runBlocking {
            // Pending store writes must reach the files before the scope that runs them is
            // cancelled, or the restarted app would read older data.
            AppHolder.settings().awaitWrites()
            (scope ?: app.appScope).coroutineContext[Job]!!.cancelAndJoin()
        }
        // SupervisorJob keeps one failed child from cancelling the rest of the restarted app's
        // work.
        val next = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        scope = next
        // initialize() is awaited, so AppHolder holds the reloaded state once restart() returns.
        runBlocking { AppInitializer(null, app, next, SessionHelper()).initialize() }
    }

    private fun settingsScreen(): SettingsSnapshot {
        val vm = SettingsViewModel()
        // Called straight after construction, so the returned snapshot reflects AppHolder at this
        // moment.
        SettingsViewModel.syncState(vm)
        return vm.settings.value as SettingsSnapshot
    }

    @Test
    fun settingsAndActiveProfileSurviveARestart() {
        val before = settingsScreen()
        // Fresh-start defaults: background connection off and the local address.
        assertFalse(before.keepConnectedInBackground)
        assertEquals("https://127.0.0.1:9119/", before.serverUrl)

        val vm = SettingsViewModel()
        // The view model's own start-up read of the store would overwrite a change made before it ends: wait for it.
        runBlocking { withTimeout(10_000) { vm.viewModelScope.coroutineContext[Job]!!.children.forEach { it.join() } } }
        // Per SettingsSnapshotCopyTest, this setter's copy mask clears only bit 20, the
        // keepConnectedInBackground position, so only that field becomes true.
        vm.setBooleanSetting(true)
        assertTrue((vm.settings.value as SettingsSnapshot).keepConnectedInBackground)
        // Written straight to the settings store, not through the view model, so the restart must
        // pick up changes made by both paths.
        AppHolder.settings().update(BooleanSettingUpdate(false, 1))
        // Two profiles with different addresses, so the restored server URL shows which one is
        // active.
        AppHolder.saveProfiles(listOf(ServerEntry("home", "Home", "https://127.0.0.1:9119/"), ServerEntry("lab", "Lab", "https://10.0.0.5:8443/")))
        AppHolder.setActiveProfile("lab")
        AppHolder.setToken("lab-token")

        restart()

        val after = settingsScreen()
        assertTrue(after.keepConnectedInBackground)
        assertFalse(after.autoReconnect)
        assertEquals(2, after.profiles.size)
        assertEquals("lab", after.activeProfileId)
        assertEquals("Lab", after.activeProfileLabel)
        assertEquals("https://10.0.0.5:8443/", after.serverUrl)
        // serverHost comes back as the full URL here, scheme and port included.
        assertEquals("https://10.0.0.5:8443/", after.serverHost)
        assertEquals("lab-token", after.token)
        // the secure preferences really are encrypted with a key of the keystore stand-in
        assertTrue(AndroidKeyStoreStandIn.keys.containsKey(MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)))
        // Read without decryption: none of the raw stored values may contain the token text.
        val raw = app.getSharedPreferences("hermes_secure_prefs", Context.MODE_PRIVATE).all
        assertFalse(raw.values.any { it.toString().contains("lab-token") })
    }

    @Test
    fun anEmptyServerAddressLeavesNoHostAndAMissingTokenIsEmpty() {
        AppHolder.ensureDefaultProfile()
        AppHolder.setServerUrl("")
        val s = settingsScreen()
        assertEquals("", s.serverUrl)
        // An empty address yields a null host, and a missing token yields an empty string rather
        // than null.
        assertNull(s.serverHost)
        assertEquals("", s.token)
        try {
            // ServerUrls.parse must reject an empty address with IllegalArgumentException; any
            // other outcome fails the test.
            ServerUrls.parse("")
            fail("an empty address parsed")
        } catch (expected: IllegalArgumentException) {
        }

        // Saved, an empty address falls back to the fixed local address, as the code's save does.
        val vm = SettingsViewModel()
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to 5 seconds until the new view model's own load shows the empty address,
        // so its later save starts from that state.
        while (vm.settings.value.serverUrl != "" && System.currentTimeMillis() < deadline) Thread.sleep(20)
        vm.onTokenChange("t")
        // The asserts run right after saveConnection with no wait, so the test needs its AppHolder
        // update to be finished when it returns.
        vm.saveConnection()
        assertEquals(AppHolder.DEFAULT_SERVER_URL, AppHolder.snapshot!!.serverUrl)
        assertEquals("t", AppHolder.snapshot!!.token)
    }

    @Test
    fun aBlankSavedActiveProfileMeansNone() {
        // Only whitespace: after a restart this must read back as no active profile, with an empty
        // label.
        AppHolder.setActiveProfile("   ")
        restart()
        assertNull(AppHolder.activeProfileId.value)
        assertEquals("", settingsScreen().activeProfileLabel)
    }

    @Test
    fun theStoredThemeIsAppliedAtStartAndOnChange() {
        // The lambda form changes two fields in one update; the next start-up must apply both.
        AppHolder.settings().update { it.copy(theme = com.m57.hermescontrol.theme.ThemePreference.DARK, chatFontScale = 1.3f) }
        restart()
        assertEquals(com.m57.hermescontrol.theme.ThemePreference.DARK, AppHolder.themeMode.value)
        assertEquals(1.3f, AppHolder.textScale.value, 0.0f)
        // Dynamic colour is applied asynchronously after the store changes, so the check polls for
        // up to 5 seconds.
        AppHolder.settings().update(BooleanSettingUpdate(true, 2))
        val deadline = System.currentTimeMillis() + 5000
        while (!AppHolder.dynamicColor.value && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(AppHolder.dynamicColor.value)
    }

    @Test
    fun withoutTheKeystoreStartUpFailsAndSaysSo() {
        // The original app scope is ended so that its work cannot race the failing start-up.
        runBlocking { app.appScope.coroutineContext[Job]!!.cancelAndJoin() }
        // Without this provider, MasterKeys cannot create the key for the encrypted preferences.
        Security.removeProvider(AndroidKeyStoreStandIn.NAME)
        val next = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        scope = next
        try {
            // Any exception counts; the test only requires that initialize() throws and that
            // AppHolder records the failure.
            runBlocking { AppInitializer(null, app, next, SessionHelper()).initialize() }
            fail("start-up ran without a keystore")
        } catch (expected: Exception) {
        }
        assertEquals(AppState.Failed, AppHolder.initState.value)
    }
}
