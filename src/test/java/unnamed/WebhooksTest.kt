package unnamed

import com.m57.hermescontrol.data.model.WebhookSubscription
import gateway.GatewayStandIn
import gateway.Webhooks
import gateway.serveWebhooks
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

/** Webhooks through WebhooksViewModel and ApiService2 against the gateway stand-in. */
@OptIn(ExperimentalCoroutinesApi::class)
class WebhooksTest {
    private lateinit var gateway: GatewayStandIn
    /**
     * The gateway's own copy of the subscriptions, checked against what the view model lists.
     */
    private lateinit var webhooks: Webhooks
    private lateinit var vm: WebhooksViewModel

    @Before
    fun setUp() {
        // With Unconfined as Main, the view model's coroutines run at once on the calling thread.
        Dispatchers.setMain(Dispatchers.Unconfined)
        gateway = startGatewayForApp()
        webhooks = gateway.serveWebhooks()
        vm = WebhooksViewModel()
    }

    @After
    fun tearDown() {
        gateway.close()
        Dispatchers.resetMain()
    }

    /**
     * Returns the first state that passes check. withTimeoutOrNull gives null after 10 s, and that
     * null becomes an AssertionError naming the last state.
     */
    private fun until(check: (WebhooksUiState) -> Boolean): WebhooksUiState =
        runBlocking { withTimeoutOrNull(10_000) { vm.state.first(check) } } ?: throw AssertionError("timed out in " + vm.state.value)

    /**
     * The cast is unchecked, so a wrong element type would fail only when an element is read.
     */
    @Suppress("UNCHECKED_CAST")
    private val WebhooksUiState.hooks get() = subscriptions as List<WebhookSubscription>

    /**
     * Fills only the name and the events; the other three form fields stay empty.
     */
    private fun create(name: String, events: String) {
        vm.showCreateDialog()
        vm.updateForm(name, "", events, "", "")
        vm.create()
    }

    @Test
    fun createsListsTogglesAndDeletesWebhooks() {
        vm.refresh(false)
        // Webhooks start disabled on the gateway.
        assertFalse(until { !it.isLoading }.enabled)
        vm.setEnabled(true)
        assertTrue(until { it.toastMessage == "Webhooks enabled" && !it.isLoading }.enabled)

        // A harmless mistake: no name. The form says so and nothing is sent.
        create("  ", "push")
        assertEquals("Name is required", vm.state.value.createFormError)
        assertTrue(vm.state.value.showCreateDialog)
        assertTrue(webhooks.subscriptions.isEmpty())

        vm.updateForm("github", "Pushes", "push, pull_request,", "", "s3cret")
        vm.create()
        until { it.hooks.size == 1 && !it.showCreateDialog && !it.isLoading }
        // The form's secret goes with the subscription.
        assertEquals("s3cret", webhooks.subscriptions.single().secret)
        create("ci", "")
        val listed = until { it.hooks.size == 2 && !it.isLoading }
        assertEquals(listOf("github", "ci"), listed.hooks.map { it.name })
        assertEquals(listOf("push", "pull_request"), listed.hooks[0].events)
        // A subscription's URL is the listed base URL followed by its name.
        assertEquals(listed.baseUrl + "github", listed.hooks[0].url)

        vm.toggleSubscription("ci", false)
        val toggled = until { it.toastMessage == "Subscription \"ci\" disabled" && !it.isLoading && it.hooks.size == 2 && !it.hooks[1].enabled }
        assertNull(toggled.togglingName)
        assertFalse(toggled.hooks[1].enabled)
        assertFalse(webhooks.subscriptions[1].enabled)

        // confirmDelete chooses the target; delete() then removes it and clears deleteTarget.
        vm.confirmDelete(toggled.hooks[0])
        vm.delete()
        val deleted = until { it.toastMessage == "Webhook \"github\" deleted" && !it.isLoading }
        assertEquals(listOf("ci"), deleted.hooks.map { it.name })
        assertNull(deleted.deleteTarget)
    }

    @Test
    fun aNameTakenAlreadyIsRefusedByTheGatewayAndShownInTheForm() {
        create("github", "")
        until { it.hooks.size == 1 && !it.isLoading }
        create("github", "")
        // A duplicate name is refused by the gateway, not by the form, so the error arrives
        // asynchronously and the dialog stays open.
        assertEquals("Failed to create webhook: Webhook 'github' already exists", until { it.createFormError != null }.createFormError)
        assertTrue(vm.state.value.showCreateDialog)
    }

    @Test
    fun aToggleOfAWebhookGoneMeanwhileSaysWhy() {
        create("gone", "")
        until { it.hooks.size == 1 && !it.isLoading }
        // Deletes through ApiClient directly, so the view model still lists "gone" when it toggles
        // it.
        assertTrue(runBlocking { ApiClient.call { deleteWebhook("gone") } } is ApiSuccess)
        vm.toggleSubscription("gone", false)
        assertEquals("Failed to toggle \"gone\": not found", until { it.toastMessage?.startsWith("Failed") == true }.toastMessage)
        // togglingName is cleared on failure as well as on success.
        assertNull(vm.state.value.togglingName)
    }
}
