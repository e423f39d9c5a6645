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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.m57.hermescontrol.ui.chat.MessageRole
import online.turkservis.aiturk.mobil.R
import unnamed.ChatViewModel

// The plainest working form of the chat screen, which the first commit holds no body for: the
// messages of one session, the composer with send, stop while a reply streams, and a voice note;
// slash command suggestions under the composer, and the waiting tool approval and clarifying
// question with their answers.

/** The chat screen: opens a session, lists its messages (tokens and tok/s under each reply), sends and stops. */
@Composable
fun Chat(vm: ChatViewModel = viewModel()) {
    val state by vm.uiState.collectAsState()
    var draft by remember { mutableStateOf("") }
    val list = rememberLazyListState()
    var recording by remember { mutableStateOf(false) }
    val cacheDir = LocalContext.current.cacheDir
    val mic = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> if (granted) { vm.startVoiceNote(cacheDir); recording = true } }
    LaunchedEffect(Unit) { if (state.sessionId == null) vm.startNewSession() }
    LaunchedEffect(state.messages.size) { if (state.messages.isNotEmpty()) list.animateScrollToItem(state.messages.size - 1) }
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (state.sessionId == null) Text(stringResource(R.string.chat_session_not_ready))
        ChatModelBar(vm, state)
        ChatTimelinePanel(state.sessionId)
        ChatPlanPanel(state)
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = list, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(state.messages, key = { it.id }) { message ->
                val mine = message.role == MessageRole.USER
                Column(Modifier.fillMaxWidth(), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
                    Text(if (mine) "You" else "Agent", style = MaterialTheme.typography.labelSmall)
                    Text(message.content)
                    val footer = listOfNotNull(
                        message.tokenCount?.let { stringResource(R.string.chat_msg_tokens, it.toString()) },
                        message.tps?.let { stringResource(R.string.chat_msg_tps, String.format("%.1f", it)) },
                    )
                    if (footer.isNotEmpty()) Text(footer.joinToString(" · "), style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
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
                clarify.choices.orEmpty().forEach { choice -> Button(onClick = { vm.respondToClarify(choice) }) { Text(choice) } }
            }
        }
        ChatAttachmentsRow(vm, state)
        vm.commandSuggestions(draft).forEach { command -> TextButton(onClick = { draft = "$command " }) { Text(command) } }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = draft,
                onValueChange = { draft = it },
                placeholder = {
                    Text(stringResource(if (state.isSending) R.string.chat_input_placeholder_queue else R.string.chat_input_placeholder_type_message))
                },
                modifier = Modifier.weight(1f),
            )
            Button(onClick = { if (ChatViewModel.handleInput(vm, draft)) draft = "" }) { Text("Send") }
            if (state.isSending) Button(onClick = vm::stopGeneration) { Text("Stop") }
            // A voice note: its transcript lands in the composer; Cancel drops it.
            if (!recording) Button(onClick = { mic.launch(Manifest.permission.RECORD_AUDIO) }) { Text("Mic") }
            else {
                Button(onClick = { recording = false; vm.finishVoiceNote { text -> draft = if (draft.isBlank()) text else "$draft $text" } }) { Text("Done") }
                Button(onClick = { recording = false; vm.cancelVoiceNote() }) { Text(stringResource(R.string.chat_voice_cancel)) }
            }
        }
    }
}
