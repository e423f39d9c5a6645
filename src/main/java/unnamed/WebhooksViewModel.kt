/*
 * Keeps the webhooks screen's state in one MutableStateFlow and changes it only through update,
 * which applies a copy made by with in a compare-and-set retry loop. Each action sets a busy
 * marker (isLoading, isActionRunning, togglingName or isDeleting), runs one ApiClient call on
 * ioDispatcher, then clears the marker and reports through toastMessage, errorMessage or
 * createFormError. After a successful change, refresh(true) reloads the list from the gateway. The
 * create form's fields live in the state, so create reads whatever updateForm last stored.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.CreateWebhookRequest
import com.m57.hermescontrol.data.model.WebhookSubscription
import com.m57.hermescontrol.data.model.WebhookToggleSubscriptionRequest
import com.m57.hermescontrol.data.model.WebhooksToggleRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A copy of this state with the fields named changed (WebhooksUiState is a Java class without named arguments). */
private fun WebhooksUiState.with(
    isLoading: Boolean = this.isLoading,
    isActionRunning: Boolean = this.isActionRunning,
    enabled: Boolean = this.enabled,
    baseUrl: String? = this.baseUrl,
    subscriptions: List<WebhookSubscription> = @Suppress("UNCHECKED_CAST") (this.subscriptions as List<WebhookSubscription>),
    errorMessage: String? = this.errorMessage,
    toastMessage: String? = this.toastMessage,
    showCreateDialog: Boolean = this.showCreateDialog,
    createFormName: String = this.createFormName,
    createFormDescription: String = this.createFormDescription,
    createFormEvents: String = this.createFormEvents,
    createFormDeliver: String = this.createFormDeliver,
    createFormSecret: String = this.createFormSecret,
    createFormError: String? = this.createFormError,
    deleteTarget: WebhookSubscription? = this.deleteTarget,
    isDeleting: Boolean = this.isDeleting,
    togglingName: String? = this.togglingName,
) = WebhooksUiState(
    isLoading, isActionRunning, enabled, baseUrl, subscriptions, errorMessage, toastMessage, showCreateDialog,
    createFormName, createFormDescription, createFormEvents, createFormDeliver, createFormSecret, createFormError,
    deleteTarget, isDeleting, togglingName,
)

/**
 * The webhooks screen's state and actions: the gateway's webhook subscriptions, the switch that
 * enables webhooks as a whole, each subscription's own switch, and creating (from the create
 * dialog's form) and deleting (after confirming [WebhooksUiState.deleteTarget]) subscriptions.
 */
class WebhooksViewModel(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {
    // The positional arguments follow the order used by with: nothing loading, webhooks off, no
    // subscriptions, empty form fields, no dialogs or markers.
    @JvmField
    val state = MutableStateFlow(
        WebhooksUiState(false, false, false, null, emptyList<WebhookSubscription>(), null, null, false, "", "", "", "", "", null, null, false, null),
    )

    private fun update(change: (WebhooksUiState) -> WebhooksUiState) {
        while (true) {
            val value = state.value
            // When another update lands between the read and the write, the swap fails and change
            // runs again on the fresh value, so change can run more than once and must do nothing
            // but build the new state.
            if (state.compareAndSet(value, change(value))) return
        }
    }

    /** Loads the subscriptions; [force] loads even while a load runs. */
    fun refresh(force: Boolean) {
        // A plain refresh during a load is dropped; actions pass force = true, so their reload
        // runs even then, and two loads can overlap, with the later one to finish setting the
        // list.
        if (state.value.isLoading && !force) return
        // The old error is cleared as the load starts, so it is not shown beside fresh data.
        update { it.with(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // withContext runs the call on ioDispatcher; the state updates after it run back on
            // viewModelScope's dispatcher.
            when (val result = withContext(ioDispatcher) { ApiClient.call { getWebhooks() } }) {
                is ApiSuccess -> update {
                    it.with(isLoading = false, enabled = result.data.enabled, baseUrl = result.data.baseUrl, subscriptions = result.data.subscriptions)
                }
                is ApiFailure -> update { it.with(isLoading = false, errorMessage = "Failed to load webhooks: " + result.error.message) }
            }
        }
    }

    /** Turns webhooks on or off as a whole. */
    fun setEnabled(enabled: Boolean) {
        update { it.with(isActionRunning = true) }
        viewModelScope.launch {
            val result = withContext(ioDispatcher) { ApiClient.call { enableWebhooks(WebhooksToggleRequest(enabled)) } }
            // The marker is cleared before the branch, so both outcomes end it.
            update { it.with(isActionRunning = false) }
            when (result) {
                is ApiSuccess -> {
                    refresh(true)
                    // refresh only launches the reload and returns at once, so this line sets
                    // enabled before the reload ends; when the reload lands, enabled is replaced
                    // by the gateway's value.
                    update { it.with(enabled = enabled, toastMessage = if (enabled) "Webhooks enabled" else "Webhooks disabled") }
                }
                is ApiFailure -> update { it.with(toastMessage = "Failed to update webhooks: " + result.error.message) }
            }
        }
    }

    /** Turns the subscription [name] on or off; [WebhooksUiState.togglingName] marks it meanwhile. */
    fun toggleSubscription(name: String, enabled: Boolean) {
        // Only one name is marked at a time: a second toggle replaces the marker, and whichever
        // call ends first clears it.
        update { it.with(togglingName = name) }
        viewModelScope.launch {
            val result = withContext(ioDispatcher) { ApiClient.call { setWebhookEnabled(name, WebhookToggleSubscriptionRequest(enabled)) } }
            // Cleared before the result is handled, so the in-flight marker goes away on both outcomes.
            update { it.with(togglingName = null) }
            when (result) {
                is ApiSuccess -> {
                    refresh(true)
                    update { it.with(toastMessage = "Subscription \"$name\" " + if (enabled) "enabled" else "disabled") }
                }
                is ApiFailure -> update { it.with(toastMessage = "Failed to toggle \"$name\": " + result.error.message) }
            }
        }
    }

    fun showCreateDialog() {
        // Opening the dialog resets every form field and error, so an earlier draft never shows up
        // in a new create.
        update { it.with(showCreateDialog = true, createFormName = "", createFormDescription = "", createFormEvents = "", createFormDeliver = "", createFormSecret = "", createFormError = null) }
    }

    fun dismissCreateDialog() {
        // Dismissing keeps the typed fields; they are reset only when the dialog is opened again.
        update { it.with(showCreateDialog = false, createFormError = null) }
    }

    fun updateForm(name: String, description: String, events: String, deliver: String, secret: String) {
        // Any edit clears the previous form error.
        update { it.with(createFormName = name, createFormDescription = description, createFormEvents = events, createFormDeliver = deliver, createFormSecret = secret, createFormError = null) }
    }

    /** Creates the subscription of the form; events are comma separated. A blank name is refused here. */
    fun create() {
        val form = state.value
        // The name is trimmed before the check, so a name of only spaces counts as blank.
        val name = form.createFormName.trim()
        if (name.isEmpty()) {
            update { it.with(createFormError = "Name is required") }
            return
        }
        // For example, " push, ,tag " gives ["push", "tag"], and an empty field gives an empty
        // list.
        val events = form.createFormEvents.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        // Blank optional fields are sent as null rather than as empty strings.
        val request = CreateWebhookRequest(name, form.createFormDescription.trim().ifEmpty { null }, events, null, form.createFormDeliver.trim().ifEmpty { null }, form.createFormSecret.trim().ifEmpty { null })
        update { it.with(isActionRunning = true, createFormError = null) }
        viewModelScope.launch {
            val result = withContext(ioDispatcher) { ApiClient.call { createWebhook(request) } }
            when (result) {
                is ApiSuccess -> {
                    refresh(true)
                    // The dialog closes only on success; on failure it stays open and shows
                    // createFormError, so the form can be corrected and sent again.
                    update { it.with(isActionRunning = false, showCreateDialog = false, toastMessage = "Webhook \"$name\" created") }
                }
                is ApiFailure -> update { it.with(isActionRunning = false, createFormError = "Failed to create webhook: " + result.error.message) }
            }
        }
    }

    /** Asks to confirm deleting [subscription] (null: no longer). */
    fun confirmDelete(subscription: WebhookSubscription?) {
        update { it.with(deleteTarget = subscription) }
    }

    /** Deletes the subscription awaiting confirmation. */
    fun delete() {
        // With no subscription awaiting confirmation, nothing happens.
        val target = state.value.deleteTarget ?: return
        update { it.with(isDeleting = true) }
        viewModelScope.launch {
            val result = withContext(ioDispatcher) { ApiClient.call { deleteWebhook(target.name) } }
            when (result) {
                is ApiSuccess -> {
                    refresh(true)
                    // deleteTarget is cleared on both outcomes, so the confirmation closes even
                    // when deleting fails.
                    update { it.with(isDeleting = false, deleteTarget = null, toastMessage = "Webhook \"${target.name}\" deleted") }
                }
                is ApiFailure -> update { it.with(isDeleting = false, deleteTarget = null, toastMessage = "Failed to delete \"${target.name}\": " + result.error.message) }
            }
        }
    }

    fun dismissToast() {
        // Clearing the toast lets the next message show, even one with the same text.
        update { it.with(toastMessage = null) }
    }
}
