package unnamed

import com.m57.hermescontrol.data.model.DiskPressureStatus
import com.m57.hermescontrol.data.model.MemoryPressureStatus
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.m57.hermescontrol.ScreenReader
import com.m57.hermescontrol.SystemLogs
import com.m57.hermescontrol.pressureBannerRes
import gateway.GatewayStandIn
import gateway.Ops
import gateway.PooledKey
import gateway.serveKeys
import gateway.serveOps
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonPrimitive
import mockwebserver3.MockResponse
import online.turkservis.aiturk.mobil.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** System and operations through ControlViewModel, ServiceAction and ResponseStateUpdater against the gateway stand-in. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class OpsJobTest {
    /**
     * The gateway, its ops records and the view model are rebuilt for every test in setUp.
     */
    private lateinit var gateway: GatewayStandIn
    private lateinit var ops: Ops
    private lateinit var vm: ControlViewModel

    @Before
    fun setUp() {
        // With an unconfined Main, work the view model launches starts at once on the calling
        // thread, so join() and state reads see its results without driving a looper.
        Dispatchers.setMain(Dispatchers.Unconfined)
        gateway = GatewayStandIn()
        ops = gateway.serveOps()
        startGatewayForApp(gateway)
        vm = ControlViewModel()
    }

    @After
    fun tearDown() {
        gateway.close()
        ApiClient.configure(ApiClient.DEFAULT_BASE_URL, null)
        Dispatchers.resetMain()
    }

    /**
     * Clears statusMessage first, so a message left by an earlier step cannot satisfy the wait. It
     * then runs the action and returns the first non-null message that passes expected. If none
     * appears within 10 s, withTimeout throws.
     */
    private fun messageAfter(action: () -> Unit, expected: (String) -> Boolean): String = runBlocking {
        vm.state.value = vm.state.value.copy(statusMessage = null)
        action()
        withTimeout(10_000) { vm.state.first { it.statusMessage != null && expected(it.statusMessage!!) } }.statusMessage!!
    }

    /**
     * Fills the hook form with an empty description and enabled set to true; the timeout goes in
     * as raw field text.
     */
    private fun createHook(event: String, command: String, timeout: String = "") =
        messageAfter({
            vm.onHookFormChanged(event, command, "", timeout, true)
            vm.createHook()
        }) { true }

    @Test
    fun hooksServiceCommandsLogsAndUpdateRunAgainstTheGateway() = runBlocking {
        // refresh() returns a Job, and joining it waits until every panel has loaded.
        vm.refresh().join()
        val loaded = vm.state.value
        assertEquals("0.9.0", loaded.status!!.version)
        assertTrue(loaded.stats!!.memory!!.total_mb!! > 0)
        assertTrue(loaded.version!!.updateAvailable)

        assertEquals("Hook created", createHook("session_start", "echo start"))
        assertEquals("Hook created", createHook("session_end", "echo end"))
        // A hook without its command is refused before any request (ActionFunctionReference case 20).
        assertEquals("Command is required", createHook("session_end", " "))
        // Sent as it is, the gateway refuses it (and logs why).
        ApiClient.call { createHook(com.m57.hermescontrol.data.model.HookCreateRequest("session_end", "", null, null, true)) }
        // Only the two valid hooks exist at the gateway.
        withTimeout(10_000) { vm.state.first { it.hook?.hooks?.size == 2 } }
        // Deletes the first hook in the list, which is the "echo start" hook.
        assertEquals("Hook deleted", messageAfter({ vm.deleteHook(vm.state.value.hook!!.hooks.first()) }) { true })
        assertEquals(listOf("echo end"), withTimeout(10_000) { vm.state.first { it.hook?.hooks?.size == 1 } }.hook!!.hooks.map { it.command })

        // As the assertions show, action 0 asks the gateway to stop and action 7 asks it to start.
        assertEquals("Gateway stop requested", messageAfter({ ServiceAction(vm, 0).invoke() }) { true })
        assertFalse(ops.gatewayRunning)
        assertEquals("Gateway start requested", messageAfter({ ServiceAction(vm, 7).invoke() }) { true })
        assertTrue(ops.gatewayRunning)

        // Asks for up to 50 agent lines at WARNING level from the hooks component; only the
        // refusal logged above matches.
        vm.loadLogs("agent", 50, "WARNING", "hooks").join()
        assertEquals(1, vm.state.value.logs!!.lines.size)
        assertTrue(vm.state.value.logs!!.lines.single().endsWith("WARNING [hooks] refused hook without command"))
        vm.loadLogs("agent", 50, null, "gateway").join()
        assertTrue(vm.state.value.logs!!.lines.last().contains("gateway start"))

        // After the update runs, the receipt shows the new version and no further update is
        // offered.
        vm.runAction("update").join()
        assertEquals("update", vm.state.value.actionStatus!!.name)
        vm.loadReceipt().join()
        assertEquals("0.9.1", vm.state.value.receipt!!.toVersion)
        assertFalse(vm.state.value.version!!.updateAvailable)
    }

    @Test
    fun anImportedBackupBringsItsHooksBackForceReplacesAndAnotherFileIsRefused() = runBlocking {
        createHook("session_start", "echo start")
        vm.backup(true, null).join()
        val archive = ops.backups.getValue("backup-1-quick.zip")
        // Hooks are removed at the gateway directly, so the import visibly brings them back.
        ops.hooks.clear()
        createHook("session_end", "echo end")
        // An import without force keeps the existing "echo end" hook and adds "echo start" after
        // it.
        assertEquals("import started", messageAfter({ vm.importUpload("backup-1-quick.zip", false) { archive.inputStream() } }) { true })
        assertEquals(listOf("echo end", "echo start"), ops.hooks.map { it["command"]!!.jsonPrimitive.content })
        // With force set to true, the import replaces the hooks with the archive's hooks only.
        messageAfter({ vm.importUpload("backup-1-quick.zip", true) { archive.inputStream() } }) { true }
        assertEquals(listOf("echo start"), ops.hooks.map { it["command"]!!.jsonPrimitive.content })
        // A file that is not a backup archive gets a refusal message.
        assertEquals("import failed: Not a backup archive", messageAfter({ vm.importUpload("notes.txt", false) { "hello".byteInputStream() } }) { true })
    }

    @Test
    fun aFailedPanelCallKeepsTheLastGoodValue() = runBlocking {
        createHook("session_start", "echo start")
        withTimeout(10_000) { vm.state.first { it.hook?.hooks?.size == 1 } }
        // Overrides only the hook list route with a 500, while the other panels still load.
        gateway.routes["GET api/ops/hooks"] = { MockResponse.Builder().code(500).body("{\"detail\":\"down\"}").build() }
        vm.refresh().join()
        assertEquals(listOf("echo start"), vm.state.value.hook!!.hooks.map { it.command })
    }

    @Test
    fun aBlankTimeoutIsSentAsNullAndAnUnparsableOneAs30() {
        // A blank timeout is sent with no value, "abc" cannot be parsed and becomes 30, and "45"
        // is sent as 45.
        createHook("session_start", "a", "")
        createHook("session_start", "b", "abc")
        createHook("session_start", "c", "45")
        assertEquals(listOf(null, "30", "45"), ops.hooks.map { it["timeout"]?.jsonPrimitive?.content })
    }

    @Test
    fun startingARunningGatewayGetsTheGatewaysRefusal() {
        // The gateway already runs when the test starts, so action 5 gets the gateway's refusal
        // behind the view model's prefix.
        assertEquals(
            "Failed to start gateway: gateway is already running",
            messageAfter({ ServiceAction(vm, 5).invoke() }) { true },
        )
    }

    @Test
    fun diskCriticalComesBeforeMemoryAndASuspectedOomBeforeElevatedLevels() {
        // A critical disk wins over a critical memory level.
        assertEquals(R.string.pressure_banner_disk_critical, pressureBannerRes(MemoryPressureStatus("critical"), DiskPressureStatus("critical")))
        assertEquals(R.string.pressure_banner_memory_critical, pressureBannerRes(MemoryPressureStatus("critical"), DiskPressureStatus("elevated")))
        // A suspected out-of-memory flag outranks elevated levels.
        assertEquals(R.string.pressure_banner_memory_oom, pressureBannerRes(MemoryPressureStatus("elevated", true), DiskPressureStatus("elevated")))
        assertEquals(R.string.pressure_banner_disk_elevated, pressureBannerRes(MemoryPressureStatus("elevated"), DiskPressureStatus("elevated")))
        // With normal memory and no disk status there is no banner.
        assertNull(pressureBannerRes(MemoryPressureStatus("normal"), null))
    }

    @Test
    fun aDiskBannerTellsTheFreeSpace() {
        // The stats body carries only disk data, and its free_mb value is put into the banner
        // text.
        gateway.routes["GET api/system/stats"] = { MockResponse.Builder().body("{\"disk\":{\"pressure\":\"elevated\",\"free_mb\":1234}}").build() }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { SystemLogs(vm) }
        ScreenReader.waitFor(activity, "Disk space is running low (1234 MB free)")
    }

    @Test
    fun theMigrationShowsItsTargetsAndOnceMigratedTheProfilesServedLive() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { SystemLogs(vm) }
        ScreenReader.click(activity, "Migration plan")
        // waitUntil waits for the given text and also for the screen texts to satisfy the
        // predicate.
        ScreenReader.waitUntil(activity, "no target work") { it.any { t -> t.startsWith("work: own gateway") } }
        ScreenReader.click(activity, "Start migration")
        ScreenReader.waitFor(activity, "Start the migration now?")
        // The migration starts through the view model directly rather than through a confirm
        // button.
        vm.startMigration()
        // No profile left to move: the targets are the profiles the gateway serves live.
        ScreenReader.waitFor(activity, "work")
        // The profiles the gateway serves live are the default profile and the work profile.
        assertEquals(listOf("default", "work"), ops.served)
    }

    @Test
    fun fromTheScreenABackupDownloadsAHookIsCreatedAndTheCuratorPauses() {
        val pool = gateway.serveKeys().pool
        // The pool maps a provider name to its keys, and each key carries its label.
        pool["cloud"] = java.util.concurrent.CopyOnWriteArrayList(listOf(PooledKey("sk-first-0001", "work")))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { SystemLogs(vm) }
        // The credential pool is among the panels the system screen loads (ResponseStateUpdater case 2).
        ScreenReader.waitFor(activity, "cloud: work")
        // A change at the gateway shows on reload (the first commit's click actions call reload()).
        pool["local"] = java.util.concurrent.CopyOnWriteArrayList(listOf(PooledKey("sk-second-0002", "home")))
        ScreenReader.click(activity, "Refresh")
        ScreenReader.waitFor(activity, "local: home")
        ScreenReader.click(activity, "Quick backup")
        ScreenReader.click(activity, "Download")
        ScreenReader.waitFor(activity, "Saved backup-1-quick.zip (${ops.backups.getValue("backup-1-quick.zip").size} bytes)")

        ScreenReader.click(activity, "Add hook")
        ScreenReader.click(activity, "session_start")
        // Finds the node whose text is the "Command" label.
        var field: SemanticsNode? = ScreenReader.nodes(activity).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Command" } == true }
        // Walks up the parents to the first node that accepts SetText.
        while (field!!.config.getOrNull(SemanticsActions.SetText) == null) field = field.parent
        // Enters the command through the semantics action, since the field has no click-based
        // entry path here.
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("echo hi"))
        ScreenReader.click(activity, "Create hook")
        ScreenReader.waitFor(activity, "session_start: echo hi")

        ScreenReader.click(activity, "Pause curator")
        ScreenReader.waitFor(activity, "Resume curator")
        // The gateway's own record confirms the pause, not just the relabelled button.
        assertTrue(ops.curatorPaused)
    }
}
