/*
 * Runs AnalyticsViewModel against a GatewayStandIn serving analytics routes. setUp seeds the
 * gateway with three message completions over two sessions (one ten days old), two tool
 * completions and one skill use. Each view model is given a DataStore<AnalyticsCache> over a JSON
 * file in a per-test temp directory, so view models built on the same store share cached windows.
 * The main dispatcher is Unconfined, and tests wait on uiState with 10-second timeouts. tearDown
 * undoes all that setUp configured: the gateway, ApiClient's base URL and token, the DataStore
 * scopes, the main dispatcher and the directory.
 */
package unnamed

import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import com.m57.hermescontrol.HermesControlApp
import com.m57.hermescontrol.MainActivity
import com.m57.hermescontrol.ScreenReader
import gateway.GatewayStandIn
import gateway.serveAnalytics
import java.io.File
import java.nio.file.Files
import java.time.Instant
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Usage analytics through AnalyticsViewModel and its day-key cache against the gateway stand-in, and on the app's analytics screen. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class AnalyticsJobTest {
    private lateinit var gateway: GatewayStandIn
    private lateinit var dir: File
    /**
     * Every scope store creates is kept here so tearDown can cancel it; otherwise a DataStore's
     * scope stays active after the test.
     */
    private val scopes = mutableListOf<CoroutineScope>()

    @Before
    fun setUp() {
        Dispatchers.setMain(Dispatchers.Unconfined)
        gateway = GatewayStandIn()
        gateway.serveAnalytics()
        startGatewayForApp(gateway)
        dir = Files.createTempDirectory("analytics").toFile()
        // Seconds in a day. Timestamps are epoch seconds as doubles, so the third usage at now -
        // 864,000 falls outside a 7-day window but inside 30 days.
        val day = 86_400.0
        val now = Instant.now().epochSecond.toDouble()
        // Pushes a "message.complete" event for a session, with its time and a usage object. The
        // figures asserted below come from these calls: 3 calls over s1 and s2, model-a twice and
        // model-b once.
        fun usage(session: String, model: String, input: Long, output: Long, at: Double) = gateway.push("message.complete", session, buildJsonObject {
            put("at", at)
            put("usage", buildJsonObject { put("model", model); put("provider", "prov"); put("input_tokens", input); put("output_tokens", output); put("estimated_cost", 0.5) })
        })
        usage("s1", "model-a", 100, 10, now)
        usage("s1", "model-b", 200, 20, now)
        usage("s2", "model-a", 300, 30, now - 10 * day)
        gateway.push("tool.complete", "s1", buildJsonObject { put("at", now); put("tool", "terminal") })
        // Terminal is used twice and the second use sets error, so the month shows terminal with 1
        // error.
        gateway.push("tool.complete", "s2", buildJsonObject { put("at", now); put("tool", "terminal"); put("error", true) })
        // The single skill use has action "manage", which gives manageCount 1 for notes.
        gateway.push("skill.used", "s2", buildJsonObject { put("at", now); put("skill", "notes"); put("action", "manage") })
    }

    @After
    fun tearDown() {
        gateway.close()
        // ApiClient is shared across tests; restoring the default URL with no token keeps this
        // gateway out of later tests.
        ApiClient.configure(ApiClient.DEFAULT_BASE_URL, null)
        scopes.forEach { it.cancel() }
        Dispatchers.resetMain()
        dir.deleteRecursively()
    }

    /**
     * Each call makes a new store over the same analytics_cache.json in dir. Tests that need the
     * cache carried over pass one store to several view models.
     */
    private fun store(): DataStore<AnalyticsCache> {
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob()).also { scopes += it }
        return DataStoreFactory.create(AnalyticsCacheSerializer, scope = scope) { File(dir, "analytics_cache.json") }
    }

    /**
     * Suspends until an emission has both usageLoading and isLoading false, meaning both loads
     * have settled, and fails after 10 seconds.
     */
    private fun loaded(vm: AnalyticsViewModel) = runBlocking { withTimeout(10_000) { vm.uiState.first { !it.usageLoading && !it.isLoading } } }

    @Test
    fun usageAndModelsPerWindowAndAWrongWindowGetsTheGatewaysMessage() {
        val vm = AnalyticsViewModel(store())
        val month = loaded(vm)
        // 30 is the default window, so all three completions count: 2 sessions and 3 calls.
        // model-a has 2 calls (s1 now plus s2 ten days ago).
        assertEquals(30, month.days)
        assertEquals(2, month.usage!!.totals.totalSessions)
        assertEquals(3, month.usage!!.totals.totalApiCalls)
        assertEquals(listOf("model-a" to 2, "model-b" to 1), month.models!!.models.map { it.model to it.apiCalls })
        assertEquals(listOf("terminal" to 1), month.usage!!.tools.map { it.tool to it.errors })
        assertEquals(1, month.usage!!.skills!!.topSkills.single().manageCount)

        vm.selectDays(7)
        val week = runBlocking { withTimeout(10_000) { vm.uiState.first { it.days == 7 && !it.usageLoading } } }
        // 300 = 100 + 200, the input of the two s1 completions. The 300 from s2 is ten days old
        // and drops out of the 7-day window.
        assertEquals(300L, week.usage!!.totals.totalInput)
        assertEquals(listOf("model-a" to 1, "model-b" to 1), week.models!!.models.map { it.model to it.apiCalls })

        vm.selectDays(0)
        val wrong = runBlocking { withTimeout(10_000) { vm.uiState.first { it.days == 0 && !it.usageLoading } } }
        // Day count 0 is still requested, and the gateway's refusal text appears after the view
        // model's own prefix.
        assertEquals("Failed to load analytics: days must be between 1 and 365", wrong.errorMessage)
    }

    @Test
    fun aCachedWindowShowsWhileTheGatewayIsAway() {
        val cache = store()
        loaded(AnalyticsViewModel(cache))
        // The gateway is closed only after the first view model has loaded and cached the 30-day
        // window. The second view model, on the same store, shows the cached figures together with
        // the network error.
        gateway.close()
        val offline = loaded(AnalyticsViewModel(cache))
        assertEquals(3, offline.usage!!.totals.totalApiCalls)
        assertEquals(2, offline.models!!.models.size)
        assertEquals(true, offline.errorMessage!!.startsWith("Failed to load analytics: Network connection failure"))
    }

    @Test
    fun anUnchangedDayCountDoesNotReload() {
        val asked = AtomicInteger()
        // Wraps the existing usage route in one that counts requests and then delegates to the
        // original.
        val usage = gateway.routes.getValue("GET api/analytics/usage")
        gateway.routes["GET api/analytics/usage"] = { asked.incrementAndGet(); usage(it) }
        val vm = AnalyticsViewModel(store())
        loaded(vm)
        // 30 is already the selected window, so this makes no new request and the count stays 1.
        vm.selectDays(30)
        loaded(vm)
        assertEquals(1, asked.get())
    }

    @Test
    fun theScreenShowsTheGatewaysFiguresEachTimeItIsOpened() {
        // Start-up plus AppHolder's server URL and token are what point MainActivity's screens at
        // this gateway.
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        AppHolder.setServerUrl(gateway.baseUrl)
        AppHolder.setToken(gateway.token)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(activity, "Analytics")
        ScreenReader.waitUntil(activity, "no figures") { shown -> shown.any { it.startsWith("2 sessions, 3 calls") } }
        activity.onBackPressedDispatcher.onBackPressed()
        ScreenReader.waitFor(activity, "Pair another gateway")
        // A chat held meanwhile: one more session, one more API call.
        gateway.push("message.complete", "s3", buildJsonObject { put("usage", buildJsonObject { put("model", "model-a"); put("input_tokens", 50); put("output_tokens", 5) }) })
        ScreenReader.click(activity, "Analytics")
        // 3 sessions and 4 calls can only come from a fresh request, so reopening did not reuse
        // the figures shown the first time.
        ScreenReader.waitUntil(activity, "stale figures") { shown -> shown.any { it.startsWith("3 sessions, 4 calls") } }
    }

    @Test
    fun aWindowWithoutModelsDecodesWithNullModelsAndABrokenOneNotAtAll() {
        val json = NetworkModule.json
        // Only usageJson is in the input. modelsJson decodes to an empty string, which decode
        // turns into a null second element while the first still parses period_days 7.
        val window = json.decodeFromString(CachedWindowSerializer, """{"usageJson":"{\"period_days\":7}"}""")
        assertEquals("", window.modelsJson)
        assertEquals(7, AnalyticsViewModel.decode(window)!!.first.period_days)
        assertNull(AnalyticsViewModel.decode(window)!!.second)
        // Unparseable usage JSON makes decode return null for the whole window.
        assertNull(AnalyticsViewModel.decode(CachedWindow("{not json", "")))
    }
}
