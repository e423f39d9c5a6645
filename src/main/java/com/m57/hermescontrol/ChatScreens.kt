/*
 * Renders the chat screen and wires it to ChatViewModel. It reads vm.uiState, vm.editState,
 * vm.inputText and the socket's latestResponse, plus the app-wide display settings, and each
 * button forwards to a view-model call. On first composition it sets up the outbox and then
 * resumes the requested session, or restores or starts one. One column stacks the session actions,
 * credential warning, model bar, timeline, plan, messages, unsent prompts, the agent's pending
 * questions, attachments, slash suggestions and the composer. PromptAnswer and EditPrompt keep
 * their own field text and hand it back through callbacks.
 */
package com.m57.hermescontrol

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.m57.hermescontrol.ui.chat.MessageRole
import online.turkservis.aiturk.mobil.R
import unnamed.ChatViewModel

// The plainest working form of the chat screen, which the first commit holds no body for: the
// messages of one session, the composer with send, stop while a reply streams, and a voice note;
// slash command suggestions under the composer, and the waiting tool approval and clarifying
// question with their answers; the sudo password, secret and vault prompts with a field each.

/** The chat screen: opens a session ([openSession], e.g. a tapped notification's, else a new one), lists its messages (tokens and tok/s under each reply), sends and stops; the gateway's credential warning opens the providers ([onOpenProviders]). */
@Composable
fun Chat(vm: ChatViewModel = viewModel(), openSession: String? = null, onOpenProviders: () -> Unit = {}) {
    val state by vm.uiState.collectAsState()
    val display by unnamed.AppHolder.settings().settings.collectAsState()
    // Any non-null latestResponse is shown as the credential warning; Dismiss below clears it by
    // writing null back into the socket's flow.
    val credentialWarning by vm.socket.latestResponse.collectAsState()
    val edit by vm.editState.collectAsState()
    // The draft lives only in composition memory; it survives recomposition but not recreation of
    // the activity.
    var draft by remember { mutableStateOf("") }
    val list = rememberLazyListState()
    // Set true only after the permission is granted and the voice note has started; Done and
    // Cancel set it false again.
    var recording by remember { mutableStateOf(false) }
    val cacheDir = LocalContext.current.cacheDir
    val clipboard = LocalClipboardManager.current
    // On a denied permission nothing starts and the Mic button stays.
    val mic = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> if (granted) { vm.startVoiceNote(cacheDir); recording = true } }
    val context = LocalContext.current
    // This runs once per entry into composition and reads the state as it is at that moment. A
    // requested session is resumed only if it differs from the current one; restoreOrStartSession
    // runs only when no session was requested and none is open.
    LaunchedEffect(Unit) {
        vm.useOutbox(context)
        if (openSession != null) { if (state.sessionId != openSession) vm.resumeSession(openSession) }
        else if (state.sessionId == null) vm.restoreOrStartSession()
    }
    val restored by vm.inputText.collectAsState()
    // A restored draft is copied into the composer and the flow is set back to null, so the same
    // text is not applied again on the next recomposition.
    LaunchedEffect(restored) { restored?.let { draft = it; vm.inputText.value = null } }
    // Keyed on the message count, so it scrolls when a message is added, not while a streaming
    // reply grows in place.
    LaunchedEffect(state.messages.size) { if (state.messages.isNotEmpty()) list.animateScrollToItem(state.messages.size - 1) }
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (state.sessionId == null) Text(stringResource(R.string.chat_session_not_ready))
        else Row {
            TextButton(onClick = { vm.branchSession() }) { Text("Branch") }
            // These actions are shown only once a session exists.
            TextButton(onClick = vm::stopBackgroundProcesses) { Text("Stop processes") }
        }
        credentialWarning?.let { warning ->
            Text(warning, color = MaterialTheme.colorScheme.error)
            Row {
                TextButton(onClick = onOpenProviders) { Text("Providers") }
                TextButton(onClick = { vm.socket.latestResponse.value = null }) { Text("Dismiss") }
            }
        }
        ChatModelBar(vm, state)
        ChatTimelinePanel(state.sessionId)
        ChatPlanPanel(state)
        // weight(1f) gives the list all height the other rows leave, so the composer stays visible
        // below it.
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = list, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying by id keeps each item's remembered state, such as the save-in-progress flag
            // of its attachments, with its message when the list changes.
            items(state.messages, key = { it.id }) { message ->
                val mine = message.role == MessageRole.USER
                Column(Modifier.fillMaxWidth(), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
                    // Only USER messages are labelled "You"; tool and every other role show as
                    // "Agent".
                    Text(if (mine) "You" else "Agent", style = MaterialTheme.typography.labelSmall)
                    // The tool's name falls back to "tool", and a missing status leaves an empty
                    // text after the colon.
                    if (message.role == MessageRole.TOOL) Text("${message.toolName ?: "tool"}: ${message.toolStatus?.name?.lowercase() ?: ""}", style = MaterialTheme.typography.labelSmall)
                    // User text is shown as typed, while every other role's content goes through
                    // the Markdown renderer.
                    if (mine) Text(message.content) else unnamed.MarkdownMessage(message.content)
                    MessageAttachmentsSave(message.attachments)
                    // As the first commit's ChatUiState (showUserMessageTokens, showAssistantMessageTokens, showTokensPerSecond) and MessageFullBleedContent: tok/s rounded to a whole number.
                    val footer = listOfNotNull(
                        message.tokenCount?.takeIf { if (mine) display.userMessageTokensEnabled else display.assistantMessageTokensEnabled }?.let { stringResource(R.string.chat_msg_tokens, it.toString()) },
                        message.tps?.takeIf { display.tokensPerSecondEnabled }?.let { stringResource(R.string.chat_msg_tps, Math.round(it).toString()) },
                    )
                    // With both values present they are joined by " · "; with neither, no footer
                    // line is drawn.
                    if (footer.isNotEmpty()) Text(footer.joinToString(" · "), style = MaterialTheme.typography.labelSmall)
                    // A queued message gets a Delete through discardQueued instead of the Edit and
                    // Delete row below.
                    if (message.id in state.queuedIds) Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Queued", style = MaterialTheme.typography.labelSmall)
                        TextButton(onClick = { vm.discardQueued(message.id) }) { Text("Delete") }
                    }
                    // Copy appears only after streaming has finished and only when there is text.
                    if (!message.isStreaming && message.content.isNotEmpty()) TextButton(onClick = { clipboard.setText(AnnotatedString(message.content)) }) { Text("Copy") }
                    // A prompt is edited and resubmitted, or deleted: either way it and all after it leave the session.
                    if (mine && message.id !in state.queuedIds && !(edit.isEditing && edit.messageForModification?.id == message.id)) Row {
                        TextButton(onClick = { vm.startEdit(message.id) }) { Text("Edit") }
                        // Delete asks vm.undoSteps for a step count for this message and passes it
                        // to vm.undo as text.
                        TextButton(onClick = { vm.undo(vm.undoSteps(message.id).toString()) }) { Text("Delete") }
                    }
                    // The editor takes the place of the Edit and Delete row for the one message
                    // being edited.
                    if (edit.isEditing && edit.messageForModification?.id == message.id) EditPrompt(edit.editText, onCancel = vm::cancelEdit, onResubmit = vm::submitMessageEdit)
                }
            }
        }
        // Prompts left in the outbox, not sent: each can go again.
        state.unsent.forEach { row ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Not sent: ${row.text}", modifier = Modifier.weight(1f))
                // Sends that outbox row again by its id.
                TextButton(onClick = { vm.sendQueuedNow(row.id) }) { Text("Send now") }
            }
        }
        if (state.thinkingText.isNotEmpty()) Text(state.thinkingText, style = MaterialTheme.typography.bodySmall, fontStyle = FontStyle.Italic)
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The three buttons send the fixed answers "approve", "always" and "deny" as they stand.
        state.approval?.let { approval ->
            Text("Run `${approval.command}`? ${approval.description.orEmpty()}")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { vm.respondToApproval("approve") }) { Text("Once") }
                Button(onClick = { vm.respondToApproval("always") }) { Text("Always") }
                Button(onClick = { vm.respondToApproval("deny") }) { Text("Deny") }
            }
        }
        state.clarify?.let { clarify ->
            Text(clarify.question.orEmpty())
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each offered choice is sent back as its own text.
                clarify.choices.orEmpty().forEach { choice -> Button(onClick = { vm.respondToClarify(choice) }) { Text(choice) } }
            }
            // A question without choices is answered by typing.
            if (clarify.choices.isNullOrEmpty()) PromptAnswer("Your answer", secret = false) { answer -> answer.isNotBlank().also { if (it) vm.respondToClarify(answer) } }
        }
        // The agent's questions that want a typed answer: sudo password, secret, vault password and code.
        state.sudoPrompt?.let { PromptAnswer("sudo password", secret = true, onAnswer = vm::respondToSudo) }
        // The label falls back from the prompt to the environment variable name, then to "Secret".
        state.secretPrompt?.let { p -> PromptAnswer(p.prompt ?: p.envVar ?: "Secret", secret = true, onAnswer = vm::respondToSecret) }
        state.vaultUnlockPrompt?.let { p -> PromptAnswer("Unlock ${p.displayName ?: p.backend ?: "vault"}", secret = true, onAnswer = vm::respondToVaultUnlock) }
        // The code field is not hidden, unlike the password and secret fields.
        state.vaultCodePrompt?.let { p -> PromptAnswer("Code for ${p.site.orEmpty()} ${p.hint.orEmpty()}", secret = false, onAnswer = vm::respondToVaultCode) }
        state.vaultSaveLoginPrompt?.let { p ->
            Text("Save the login for ${p.site ?: p.origin.orEmpty()}?")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { vm.respondToVaultSaveLogin(true) }) { Text("Save") }
                Button(onClick = { vm.respondToVaultSaveLogin(false) }) { Text("Not now") }
            }
        }
        ChatAttachmentsRow(vm, state)
        // A tapped suggestion replaces the whole draft with the command and a trailing space, so
        // arguments can be typed straight after it.
        vm.commandSuggestions(draft).forEach { command -> TextButton(onClick = { draft = "$command " }) { Text(command) } }
        // The draft is cleared only when handleInput returns true, so input it does not accept
        // stays in the composer. The returned settings give the field its line mode, keyboard
        // options and actions, and the Send action.
        val composer = composerSettings { if (ChatViewModel.handleInput(vm, draft)) draft = "" }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = draft,
                onValueChange = { draft = it },
                placeholder = {
                    Text(stringResource(if (state.isSending) R.string.chat_input_placeholder_queue else R.string.chat_input_placeholder_type_message))
                },
                modifier = Modifier.weight(1f),
                singleLine = composer.singleLine, keyboardOptions = composer.keyboardOptions, keyboardActions = composer.keyboardActions,
            )
            Button(onClick = composer.send) { Text("Send") }
            // Stop shows only while a reply is being sent.
            if (state.isSending) Button(onClick = vm::stopGeneration) { Text("Stop") }
            // A voice note: its transcript is sent (kept in the composer when it can't be); Cancel drops it.
            if (!recording) Button(onClick = { mic.launch(Manifest.permission.RECORD_AUDIO) }) { Text("Mic") }
            else {
                // recording is set false before finishing, so the Mic button returns at once
                // whatever the finish does.
                Button(onClick = { recording = false; vm.finishVoiceNote() }) { Text("Done") }
                Button(onClick = { recording = false; vm.cancelVoiceNote() }) { Text(stringResource(R.string.chat_voice_cancel)) }
            }
        }
    }
}

/** A question of the agent answered by typing ([secret]: the text is hidden); the field clears once the answer went. */
@Composable
private fun PromptAnswer(label: String, secret: Boolean, onAnswer: (String) -> Boolean) {
    // Each call site keeps its own answer text, because remember is tied to its place in the
    // composition.
    var answer by remember { mutableStateOf("") }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = answer,
            onValueChange = { answer = it },
            label = { Text(label) },
            visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
            modifier = Modifier.weight(1f),
        )
        // The field clears only when onAnswer returns true; a false result keeps the typed text
        // for another try.
        Button(onClick = { if (onAnswer(answer)) answer = "" }) { Text("Answer") }
    }
}

/** The text of a prompt being edited, resubmitted or left as it was. */
@Composable
private fun EditPrompt(initial: String, onCancel: () -> Unit, onResubmit: (String) -> Unit) {
    // Keyed on initial, so the field resets when a different prompt or new edit text arrives, and
    // otherwise keeps what the user typed.
    var text by remember(initial) { mutableStateOf(initial) }
    OutlinedTextField(value = text, onValueChange = { text = it }, modifier = Modifier.fillMaxWidth())
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Resubmit sends the field's current text; Cancel discards it and leaves the prompt as it
        // was.
        Button(onClick = { onResubmit(text) }) { Text("Resubmit") }
        TextButton(onClick = onCancel) { Text("Cancel") }
    }
}
