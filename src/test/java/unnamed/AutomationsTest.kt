/*
 * Drives AutomationsViewModel against a GatewayStandIn whose cron routes are served by a Cron
 * object. Tests read that object directly to see what the gateway holds. setUp makes the main
 * dispatcher Unconfined and builds one view model per test. Actions reach the gateway
 * asynchronously, so tests wait on the view model's state through until or poll cron's job list.
 * tearDown closes the gateway and clears AppHolder.activeProfileId, which one test sets.
 */
package unnamed

import gateway.Cron
import gateway.GatewayStandIn
import gateway.serveCron
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Cron jobs through AutomationsViewModel, CronJobCoroutine and ApiService2 against the gateway stand-in. */
@OptIn(ExperimentalCoroutinesApi::class)
class AutomationsTest {
    private lateinit var gateway: GatewayStandIn
    private lateinit var cron: Cron
    private lateinit var vm: AutomationsViewModel

    @Before
    fun setUp() {
        Dispatchers.setMain(Dispatchers.Unconfined)
        // Called with no argument, startGatewayForApp returns the gateway it started.
        gateway = startGatewayForApp()
        cron = gateway.serveCron()
        vm = AutomationsViewModel()
    }

    @After
    fun tearDown() {
        gateway.close()
        AppHolder.activeProfileId.value = null
        Dispatchers.resetMain()
    }

    /**
     * Waits up to 10 seconds for the first state that passes check. On timeout, withTimeoutOrNull
     * gives null and the AssertionError shows the last state.
     */
    private fun until(check: (AutomationsUiState) -> Boolean): AutomationsUiState =
        runBlocking { kotlinx.coroutines.withTimeoutOrNull(10_000) { vm.state.first(check) } } ?: throw AssertionError("timed out in " + vm.state.value)

    @Test
    fun createsListsPausesResumesRunsAndDeletesJobs() {
        vm.startDraft()
        // Both blueprints and at least one delivery target must be loaded before a blueprint can
        // be picked.
        until { it.blueprints.size == 2 && it.deliveryTargets.isNotEmpty() }
        vm.pickBlueprint("daily-brief")
        val picked = vm.state.value.draft!!
        assertEquals("0 9 * * *", picked.schedule)
        // daily-brief takes a topic value; its prompt is filled from it, which gives "Summarise
        // the news about rust." below.
        vm.updateDraft(picked.copy(values = picked.values + ("topic" to "rust"), deliver = "local"))
        vm.createFromDraft()
        until { it.jobs.size == 1 && !it.isSaving }

        // A harmless mistake: month 13. The app describes it raw; the gateway refuses it.
        vm.startDraft()
        vm.pickBlueprint(null)
        vm.updateDraft(vm.state.value.draft!!.copy(name = "Backup", prompt = "Back up the notes", schedule = "0 9 1 13 *"))
        assertEquals("Raw: 0 9 1 13 *", CronDescriber.toDescription(vm.state.value.draft!!.schedule))
        vm.createFromDraft()
        assertEquals("Failed to create cron job: Invalid schedule: '0 9 1 13 *'", until { it.error != null }.error)
        // The draft stays open after the refusal, so the corrected schedule is created from it;
        // draft null confirms it was then closed.
        vm.updateDraft(vm.state.value.draft!!.copy(schedule = "30 2 * * 1-5"))
        vm.createFromDraft()
        until { it.jobs.size == 2 && it.draft == null }

        // true forces a reload from the gateway instead of using the current list.
        vm.load(true)
        val jobs = until { !it.isLoading }.jobs
        assertEquals(listOf("Daily brief", "Backup"), jobs.map { it.name })
        assertEquals("Summarise the news about rust.", jobs[0].prompt)
        assertEquals("At 09:00 every day", CronDescriber.toDescription(jobs[0].schedule))
        assertEquals("At 02:30 Monday through Friday", CronDescriber.toDescription(jobs[1].schedule))

        vm.pauseJob(jobs[1])
        // Pausing is asynchronous, so cron is polled until job 1 is disabled before reloading to
        // see whether the view model matches.
        runBlocking { withTimeout(10_000) { while (cron.jobs[1].enabled) Thread.sleep(20) } }
        vm.load(true)
        assertFalse(until { !it.isLoading }.jobs[1].enabled)
        vm.resumeJob(vm.state.value.jobs[1])
        runBlocking { withTimeout(10_000) { while (!cron.jobs[1].enabled) Thread.sleep(20) } }

        vm.triggerJob(jobs[0])
        assertEquals("Triggered Daily brief", until { it.message == "Triggered Daily brief" }.message)
        // runs counts triggers on the gateway side; one trigger gives 1.
        assertEquals(1, cron.jobs[0].runs)

        vm.deleteJob(jobs[0])
        // Read straight after deleteJob without waiting: the job leaves the list at once, before
        // the gateway has removed it.
        assertEquals(listOf("Backup"), vm.state.value.jobs.map { it.name })
        runBlocking { withTimeout(10_000) { while (cron.jobs.size != 1) Thread.sleep(20) } }
        vm.load(true)
        assertEquals(listOf("Backup"), until { !it.isLoading }.jobs.map { it.name })
        assertNull(vm.state.value.error)
    }

    @Test
    fun aRefusedPauseRestoresTheListAndSaysWhy() {
        vm.startDraft()
        vm.updateDraft(vm.state.value.draft!!.copy(name = "Gone", prompt = "p"))
        vm.createFromDraft()
        val job = until { it.jobs.size == 1 && !it.isSaving }.jobs[0]
        // Another client deletes it meanwhile.
        assertTrue(runBlocking { ApiClient.call { deleteCronJob(job.id) } } is ApiSuccess)
        vm.pauseJob(job)
        val state = until { it.error != null }
        assertEquals("Failed to pause cron job: not found", state.error)
        // When the gateway answers not found, the job returns with enabled true, undoing the pause
        // already shown.
        assertTrue(state.jobs.single().enabled)
    }

    @Test
    fun anActionDoneInTheActiveConnectionCachesTheListForTheNextLoad() {
        // An active profile gives actions a connection key to cache the list under.
        AppHolder.activeProfileId.value = "default"
        vm.startDraft()
        vm.updateDraft(vm.state.value.draft!!.copy(name = "One", prompt = "p"))
        vm.createFromDraft()
        val job = until { it.jobs.size == 1 && !it.isSaving }.jobs[0]
        vm.pauseJob(job)
        // Waits until the list is cached under the current connection's key for profile "default".
        runBlocking { withTimeout(10_000) { while (vm.cache.get(AppHolder.current().keyFor("default")) == null) Thread.sleep(20) } }
        gateway.close()
        // The new view model shares only the cache. With the gateway closed, load(false) still
        // shows the cached list, pause included.
        val next = AutomationsViewModel(cache = vm.cache)
        next.load(false)
        assertEquals(listOf("One"), next.state.value.jobs.map { it.name })
        assertFalse(next.state.value.jobs[0].enabled)
    }

    @Test
    fun aBlueprintFieldLeftEmptyIsAskedFor() {
        vm.startDraft()
        until { it.blueprints.isNotEmpty() }
        vm.pickBlueprint("repo-check")
        vm.createFromDraft()
        // A blueprint field with no value fails before any request: the error is set synchronously
        // and cron holds no job.
        assertEquals("Missing value for repo", vm.state.value.error)
        assertTrue(cron.jobs.isEmpty())
    }

    @Test
    fun schedulesReadInPlainEnglish() {
        // The unit letter is matched without regard to case, so "M" reads as minutes.
        assertEquals("Every 15 minutes", CronDescriber.toDescription("every 15M"))
        assertEquals("Every 1 hour", CronDescriber.toDescription("every 1h"))
        assertEquals("Every 5 minutes", CronDescriber.toDescription("*/5 * * * *"))
        assertEquals("Every day at midnight", CronDescriber.toDescription("0 0 * * *"))
        // The doubled space between fields still parses.
        assertEquals("At 09:00 and 17:00 every day", CronDescriber.toDescription("0  9,17 * * *"))
        // Weekdays 0 and 7 both read as Sunday.
        assertEquals("Every Sunday at 08:15", CronDescriber.toDescription("15 8 * * 0,7"))
        assertEquals("On March 5th at 09:00", CronDescriber.toDescription("0 9 5 3 *"))
        assertEquals("On the 22nd of every month at 00:30", CronDescriber.toDescription("30 0 22 * *"))
        // Weekday 9 is out of range, so the expression falls back to the "Raw: " form.
        assertEquals("Raw: 0 9 * * 1-9", CronDescriber.toDescription("0 9 * * 1-9"))
        // Text that is neither an every-form nor a cron expression comes back unchanged.
        assertEquals("not a schedule", CronDescriber.toDescription("not a schedule"))
    }
}
