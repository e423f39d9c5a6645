/*
 * Drives ChannelsViewModel against a gateway serving channels. Each step is checked both in the
 * view model's state and in the gateway's own record of platforms and onboardings. Main is swapped
 * for Dispatchers.Unconfined so the view model's launches start on the calling thread. until waits
 * on the state flow for a condition. toast waits for a message, checks it, waits for the reload
 * that follows and then dismisses it, so each action finishes with a fresh platform list before
 * the next one starts.
 */
package unnamed

import gateway.Channels
import gateway.GatewayStandIn
import gateway.serveChannels
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Messaging channels through ChannelsViewModel and ApiService2 against the gateway stand-in. */
@OptIn(ExperimentalCoroutinesApi::class)
class ChannelsTest {
    private lateinit var gateway: GatewayStandIn
    private lateinit var channels: Channels
    private lateinit var vm: ChannelsViewModel

    @Before
    fun setUp() {
        // This is set before the view model is built, so its coroutines start on Unconfined.
        // resetMain in tearDown undoes it for the next test.
        Dispatchers.setMain(Dispatchers.Unconfined)
        gateway = startGatewayForApp()
        channels = gateway.serveChannels()
        vm = ChannelsViewModel()
    }

    @After
    fun tearDown() {
        gateway.close()
        Dispatchers.resetMain()
    }

    /**
     * Suspends on the state flow until check holds, for up to 10 seconds. withTimeoutOrNull gives
     * null on timeout, which is turned into a failure that shows the last state.
     */
    private fun until(check: (ChannelsUiState) -> Boolean): ChannelsUiState =
        runBlocking { withTimeoutOrNull(10_000) { vm.state.first(check) } } ?: throw AssertionError("timed out in " + vm.state.value)

    /**
     * single throws if the id is missing or listed twice, so a mistyped id fails at once instead
     * of matching the wrong platform.
     */
    private fun platform(id: String) = vm.state.value.platforms.single { it.id == id }

    /** Waits for [message], then for the reload that follows. */
    private fun toast(message: String): ChannelsUiState {
        until { it.toastMessage != null }
        assertEquals(message, vm.state.value.toastMessage)
        // The toast is dismissed after the reload, so the next toast call waits for a new message
        // instead of seeing this one again.
        return until { !it.isLoading && it.busyId == null }.also { vm.dismissToast() }
    }

    /**
     * Opens the edit form for the platform, sets each field in the order given, then saves.
     * Validation problems land in formError instead of going out as a request.
     */
    private fun configure(id: String, vararg values: Pair<String, String>) {
        vm.edit(platform(id))
        values.forEach { (k, v) -> vm.onFieldChanged(k, v) }
        vm.save()
    }

    @Test
    fun platformsAreConfiguredTestedSwitchedAndDeleted() {
        vm.refresh()
        assertEquals(listOf("telegram", "discord", "slack"), until { !it.isLoading && it.platforms.isNotEmpty() }.platforms.map { it.id })

        // A harmless mistake: the required token left blank. The form says so and nothing is sent.
        configure("slack", "SLACK_BOT_TOKEN" to "xoxb-1-abc")
        assertEquals("SLACK_APP_TOKEN is required", vm.state.value.formError)
        // The gateway's record for slack is still empty, which shows the form's refusal sent
        // nothing.
        assertTrue(channels.platform("slack").values.isEmpty())

        // The slack form stays open after the refused save and keeps its bot token. Filling only
        // the missing field and saving again sends it.
        vm.onFieldChanged("SLACK_APP_TOKEN", "xapp-1")
        vm.save()
        toast("Slack saved; restart the gateway to apply")
        // A short discord token passes the save. Only the later test step reports it as rejected.
        configure("discord", "DISCORD_BOT_TOKEN" to "short")
        toast("Discord saved; restart the gateway to apply")
        assertTrue(platform("slack").configured && platform("discord").configured)
        assertNull(vm.state.value.editing)

        vm.test(platform("slack"))
        toast("Slack works: Slack answered")
        vm.test(platform("discord"))
        toast("Discord failed: Discord rejected the token")
        // testResults holds one entry per platform id. Discord's entry has ok false.
        assertFalse(vm.state.value.testResults.getValue("discord").ok)

        vm.setEnabled(platform("slack"), true)
        toast("Slack enabled")
        assertTrue(platform("slack").enabled)
        // After enabling, the reloaded list reports slack with status connected.
        assertEquals("connected", platform("slack").status)

        vm.confirmDelete(platform("slack"))
        // confirmDelete marks which platform to remove and delete acts on that mark, so the two
        // calls must come in this order.
        vm.delete()
        toast("Slack removed")
        assertFalse(platform("slack").configured || platform("slack").enabled)
        // Deleting a platform also drops its stored test result.
        assertFalse("slack" in vm.state.value.testResults)
    }

    @Test
    fun enablingAnUnconfiguredPlatformIsRefusedByTheGateway() {
        vm.refresh()
        until { it.platforms.isNotEmpty() }
        vm.setEnabled(platform("telegram"), true)
        toast("Failed to update Telegram: TELEGRAM_BOT_TOKEN is required to enable Telegram")
        // The refusal comes from the gateway: the toast carries its message, and telegram stays
        // disabled in the gateway's record.
        assertFalse(channels.platform("telegram").enabled)
    }

    @Test
    fun telegramOnboardingAppliesOnlyOnceLinked() {
        vm.startTelegramOnboarding()
        val pairingId = until { it.onboarding != null }.onboarding!!.pairingId
        // Applying before the bot is linked sets the toast at once. It is checked directly and
        // dismissed by hand, because toast would wait for a reload.
        vm.applyTelegramOnboarding()
        assertEquals("Open the link in Telegram first", vm.state.value.toastMessage)
        vm.dismissToast()

        // The gateway marks this pairing linked with a bot name, a user id and a bot token.
        // checkTelegramOnboarding then reads that status.
        channels.completeOnboarding(pairingId, "family_bot", "4242", "123456:abcdefghijklmnopqrstuvwxyz")
        vm.checkTelegramOnboarding()
        assertEquals("family_bot", until { it.onboardingStatus == "linked" }.onboardingBot)
        vm.applyTelegramOnboarding()
        toast("Telegram linked to @family_bot")
        assertNull(vm.state.value.onboarding)
        assertTrue(platform("telegram").enabled)
        // The linked user id ends up as telegram's allowed-users value.
        assertEquals("4242", platform("telegram").values["TELEGRAM_ALLOWED_USERS"])
    }

    @Test
    fun aCancelledOnboardingIsGoneAtTheGateway() {
        vm.startTelegramOnboarding()
        val pairingId = until { it.onboarding != null }.onboarding!!.pairingId
        vm.cancelTelegramOnboarding()
        assertNull(vm.state.value.onboarding)
        val deadline = System.currentTimeMillis() + 10_000
        // Cancelling clears the view model's onboarding at once, but the gateway drops the pairing
        // later. This loop polls the gateway's map for up to 10 seconds.
        while (channels.onboardings.containsKey(pairingId)) { check(System.currentTimeMillis() < deadline); Thread.sleep(10) }
        // ApiClient.call returns an ApiFailure whose message is the gateway's answer for a pairing
        // id it no longer has.
        val status = runBlocking { ApiClient.call { getTelegramOnboardingStatus(pairingId) } }
        assertEquals("Onboarding not found", (status as ApiFailure).error.message)
    }
}
