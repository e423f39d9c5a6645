/*
 * Shows the session's model and context use in a bar, with a dialog for switching and pinning
 * models. Two view models feed it: the picker's state gives providers, pins and the current model,
 * and a context view model built on the chat's socket gives token use and compression state.
 * Switches go to the ChatViewModel, pins go to the picker, and compression goes to the context
 * model, whose summary comes back through vm.onCompressed. Each composition also sets
 * vm.compressCommand, so the chat view model can start a compression through the same path.
 */
package com.m57.hermescontrol

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.m57.hermescontrol.data.model.PinnedModel
import online.turkservis.aiturk.mobil.R
import unnamed.ChatContextViewModel
import unnamed.ChatState
import unnamed.ChatViewModel
import unnamed.ModelPickerViewModel

// The chat's model bar, in its plainest form: the model in use with the switch (the picker lists
// every provider's models), the context window use of the session and its token totals, and
// compress.

/** The model in use and the session's context use; "Switch model" opens the picker, "Compress" summarizes the context. */
@Composable
fun ChatModelBar(vm: ChatViewModel, chat: ChatState) {
    val picker: ModelPickerViewModel = viewModel()
    // The key "chat-context" keeps one instance for the owner across recompositions, and the
    // factory runs only when no instance with that key exists yet, so the socket it holds is the
    // one from that first creation.
    val context: ChatContextViewModel = viewModel(key = "chat-context") { ChatContextViewModel(vm.socket) }
    val models by picker.state.collectAsState()
    val usage by context.state.collectAsState()
    var open by remember { mutableStateOf(false) }
    // LaunchedEffect(Unit) runs once when the bar enters composition, not again on recomposition.
    LaunchedEffect(Unit) { picker.load(false) }
    // This is assigned again on every recomposition, so it always captures the current context
    // model. The id given to the command is the one handed on to onCompressed.
    vm.compressCommand = { id, instructions -> context.compress(id, instructions) { summary -> vm.onCompressed(id, summary) } }
    // The usage is read again when a reply is done and after a model switch.
    LaunchedEffect(chat.sessionId, chat.isSending, models.currentModel, chat.currentSessionModel) { chat.sessionId?.let { if (!chat.isSending) context.refresh(it) } }
    Column {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The session's own model wins; otherwise provider and model are joined with "/" after
            // dropping nulls, so a null provider with model "m1" shows just "m1", and both null
            // show an empty label.
            Text(chat.currentSessionModel ?: listOfNotNull(models.currentProvider, models.currentModel).joinToString("/"), style = MaterialTheme.typography.labelMedium)
            TextButton(onClick = { open = true }) { Text(stringResource(R.string.chat_switch_model_title)) }
            // The button is disabled while a compression runs, so taps can't start a second one.
            // The summary reaches onCompressed only when the captured session id is non-null.
            TextButton(onClick = { context.compress(chat.sessionId) { summary -> chat.sessionId?.let { vm.onCompressed(it, summary) } } }, enabled = !usage.isCompressing) { Text("Compress") }
        }
        val used = usage.contextTokensUsed
        val max = usage.contextTokensMax
        // The line shows when either value is known; a missing used count shows 0 and a missing
        // maximum shows "?", e.g. used 1200 with no maximum gives "Context: 1200 / ? tokens".
        if (used != null || max != null) Text("Context: ${used ?: 0} / ${max ?: "?"} tokens", style = MaterialTheme.typography.labelSmall)
        usage.sessionTokens?.let { Text("In ${it.inputTokens} · out ${it.outputTokens} · ${it.messageCount} messages", style = MaterialTheme.typography.labelSmall) }
        usage.compressionStatus?.let { Text(it, style = MaterialTheme.typography.labelSmall) }
        models.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
    // Every choice in the dialog sets open to false before acting, so the dialog closes on any
    // switch.
    if (open) AlertDialog(
        onDismissRequest = { open = false },
        title = { Text(stringResource(R.string.chat_switch_model_title)) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // The pinned models come first, only when something is pinned; each model row pins or unpins.
                if (models.pinnedModels.isNotEmpty()) Text("Pinned", style = MaterialTheme.typography.titleSmall)
                models.pinnedModels.forEach { pin ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A pinned entry switches with its stored provider and model, whether or
                        // not that pair is in the loaded provider list.
                        TextButton(onClick = { open = false; vm.switchModel(pin.provider, pin.model) }) { Text("${pin.provider}/${pin.model}") }
                        TextButton(onClick = { picker.togglePin(pin.provider, pin.model) }) { Text("Unpin") }
                    }
                }
                models.providers.forEach { provider ->
                    Text(provider.name.ifBlank { provider.slug }, style = MaterialTheme.typography.titleSmall)
                    provider.models.forEach { model ->
                        val current = "${provider.slug}/${model.id}".equals(chat.currentSessionModel ?: "${models.currentProvider}/${models.currentModel}", ignoreCase = true)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            TextButton(onClick = { open = false; vm.switchModel(provider.slug, model.id) }) { Text(if (current) "${model.id} ✓" else model.id) }
                            // A model that is pinned appears both in the Pinned section and under
                            // its provider, and both rows toggle the same pin.
                            TextButton(onClick = { picker.togglePin(provider.slug, model.id) }) { Text(if (PinnedModel(provider.slug, model.id) in models.pinnedModels) "Unpin" else "Pin") }
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { open = false }) { Text("Close") } },
    )
}
