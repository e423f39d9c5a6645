/*
 * Shows the webhook settings screen and sends every user action to WebhooksViewModel, drawing
 * everything from its state flow. The screen keeps no state of its own: text fields, dialogs, busy
 * flags and the toast all come from that state, and each callback hands the change back to the
 * view model. A refresh is requested once when the screen enters composition. The two dialogs are
 * driven by state too: showCreateDialog opens the create form, and a non-null deleteTarget opens
 * the delete confirmation.
 */
package com.m57.hermescontrol

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.m57.hermescontrol.data.model.WebhookSubscription
import unnamed.WebhooksViewModel

// The plainest working form of the webhooks screen, from WebhooksUiState: the switch for webhooks
// as a whole, the subscriptions with their own switches, the create dialog and the delete
// confirmation.

@Composable
fun Webhooks(vm: WebhooksViewModel = viewModel()) {
    // Each new state value recomposes the screen, so every flag below reflects the latest state.
    val state by vm.state.collectAsState()
    // The Unit key runs this only on first composition, not on each recomposition.
    LaunchedEffect(Unit) { vm.refresh(false) }
    // The column scrolls as a whole, and every subscription row is composed at once rather than
    // lazily.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Webhooks", style = MaterialTheme.typography.headlineSmall)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Enabled")
            // This is disabled while isActionRunning is set, the same flag that disables the
            // Create button.
            Switch(checked = state.enabled, onCheckedChange = vm::setEnabled, enabled = !state.isActionRunning)
        }
        state.baseUrl?.let { Text(it) }
        if (state.isLoading) Text("Loading…")
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Tapping the toast text is its only dismissal here.
        state.toastMessage?.let { Text(it, Modifier.clickable(onClick = vm::dismissToast)) }
        Button(onClick = vm::showCreateDialog) { Text("New webhook") }
        @Suppress("UNCHECKED_CAST")
        val subscriptions = state.subscriptions as List<WebhookSubscription>
        // key(hook.name) ties each row's composition to the subscription name, so rows keep their
        // identity when the list changes order.
        subscriptions.forEach { hook ->
            key(hook.name) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Column(Modifier.weight(1f)) {
                        Text(hook.name, style = MaterialTheme.typography.titleMedium)
                        hook.url?.let { Text(it) }
                        if (hook.events.isNotEmpty()) Text(hook.events.joinToString(", "))
                    }
                    // Only the row whose name equals togglingName is disabled; the other rows can
                    // still be toggled meanwhile.
                    Switch(checked = hook.enabled, onCheckedChange = { vm.toggleSubscription(hook.name, it) }, enabled = state.togglingName != hook.name)
                    // This does not delete yet. It sets the delete target, which opens the
                    // confirmation dialog below.
                    TextButton(onClick = { vm.confirmDelete(hook) }) { Text("Delete") }
                }
            }
        }
    }
    // The dialog sits outside the scrolling column, so it shows over the screen wherever it is
    // scrolled. An outside tap and Cancel both call dismissCreateDialog.
    if (state.showCreateDialog) {
        AlertDialog(
            onDismissRequest = vm::dismissCreateDialog,
            title = { Text("New webhook") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each field passes all five current form values and replaces only its own, so
                    // updateForm always gets the whole form. For example, typing in Secret resends
                    // the name, description, events and deliver target unchanged.
                    OutlinedTextField(state.createFormName, { vm.updateForm(it, state.createFormDescription, state.createFormEvents, state.createFormDeliver, state.createFormSecret) }, Modifier.fillMaxWidth(), label = { Text("Name") })
                    OutlinedTextField(state.createFormDescription, { vm.updateForm(state.createFormName, it, state.createFormEvents, state.createFormDeliver, state.createFormSecret) }, Modifier.fillMaxWidth(), label = { Text("Description") })
                    OutlinedTextField(state.createFormEvents, { vm.updateForm(state.createFormName, state.createFormDescription, it, state.createFormDeliver, state.createFormSecret) }, Modifier.fillMaxWidth(), label = { Text("Events (comma separated)") })
                    OutlinedTextField(state.createFormDeliver, { vm.updateForm(state.createFormName, state.createFormDescription, state.createFormEvents, it, state.createFormSecret) }, Modifier.fillMaxWidth(), label = { Text("Deliver to") })
                    OutlinedTextField(state.createFormSecret, { vm.updateForm(state.createFormName, state.createFormDescription, state.createFormEvents, state.createFormDeliver, it) }, Modifier.fillMaxWidth(), label = { Text("Secret") })
                    // The form error shows inside the dialog, apart from the screen's
                    // errorMessage.
                    state.createFormError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = { TextButton(onClick = vm::create, enabled = !state.isActionRunning) { Text("Create") } },
            dismissButton = { TextButton(onClick = vm::dismissCreateDialog) { Text("Cancel") } },
        )
    }
    // Cancel and an outside tap both pass null to confirmDelete to close this. Delete is disabled
    // while isDeleting is set.
    state.deleteTarget?.let { hook ->
        AlertDialog(
            onDismissRequest = { vm.confirmDelete(null) },
            text = { Text("Delete the webhook \"${hook.name}\"?") },
            confirmButton = { TextButton(onClick = vm::delete, enabled = !state.isDeleting) { Text("Delete") } },
            dismissButton = { TextButton(onClick = { vm.confirmDelete(null) }) { Text("Cancel") } },
        )
    }
}
