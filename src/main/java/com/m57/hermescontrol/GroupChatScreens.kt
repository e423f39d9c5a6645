/*
 * Shows two screens, each backed by its own view model. BotGroups loads the roster, keeps a local
 * set of ticked bot names and a group name, and asks BotRosterViewModel to create a group; it
 * clears both only inside the completion callback it passes along. Each listed group leaves
 * through onOpen wrapped in a GroupChatKey. GroupChat gets a GroupChatViewModel for that group
 * name, loads it when shown, renders members, errors and messages from its state, and sends the
 * draft or stops a running generation.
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
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import unnamed.BotRosterViewModel
import unnamed.GroupChatViewModel

// The bots and their group rooms in their plainest form: the roster (each profile a bot, the groups
// it is in), a new group from the bots ticked, and a group's room, where @name picks the bots that
// answer and a stop word stops them.

/** The group chats: tick bots of the roster, name a group, create it; a group opens its room. */
@Composable
fun BotGroups(onOpen: (GroupChatKey) -> Unit, vm: BotRosterViewModel = viewModel()) {
    val state by vm.state.collectAsState()
    // The set holds profile names rather than display titles, so ticks follow bot.name.
    var picked by remember { mutableStateOf(setOf<String>()) }
    var name by remember { mutableStateOf("") }
    LaunchedEffect(Unit) { vm.load() }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Group chats", style = MaterialTheme.typography.titleLarge)
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        state.profiles.forEach { bot ->
            Row(Modifier.clickable { picked = if (bot.name in picked) picked - bot.name else picked + bot.name }, verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = bot.name in picked, onCheckedChange = null)
                // The title is followed by the bot's groups in parentheses when botMeta lists any,
                // e.g. "Alpha (ops, dev)"; null meta or an empty list adds nothing.
                Text(bot.effectiveTitle + bot.botMeta()?.allGroups.orEmpty().takeIf { it.isNotEmpty() }?.joinToString(", ", " (", ")").orEmpty())
            }
        }
        OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Group name") })
        // The name is trimmed before sending. The button needs a non-blank name, at least one
        // ticked bot and no busy state. The ticks and name are reset only inside the callback
        // handed to createGroup, so they stay filled until the view model invokes it.
        Button(onClick = { vm.createGroup(name.trim(), picked.toList()) { picked = emptySet(); name = "" } }, enabled = !state.isBusy && name.isNotBlank() && picked.isNotEmpty()) { Text("Create group") }
        // The group's name is wrapped in a GroupChatKey and handed to the caller's navigation.
        state.groups.forEach { group -> TextButton(onClick = { onOpen(GroupChatKey(group)) }) { Text(group) } }
    }
}

/** A group's room: its bots, the messages with their senders, the composer; Stop while bots answer. */
@Composable
fun GroupChat(key: GroupChatKey) {
    // The key "group-" plus the group name gives each group its own view model in the store;
    // opening the same group again reuses it, and the factory is used only to build a new one.
    val vm: GroupChatViewModel = viewModel(key = "group-" + key.groupName) { GroupChatViewModel(key.groupName) }
    val state by vm.state.collectAsState()
    var draft by remember { mutableStateOf("") }
    // Keyed on Unit, this loads each time the room enters composition.
    LaunchedEffect(Unit) { vm.load() }
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(key.groupName, style = MaterialTheme.typography.titleLarge)
        Text("Bots: " + state.members.joinToString { it.effectiveTitle }, style = MaterialTheme.typography.labelMedium)
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // weight(1f) gives the message list the remaining height, keeping the composer row at the
        // bottom.
        Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            state.messages.forEach { m ->
                Column(Modifier.fillMaxWidth(), horizontalAlignment = if (m.isFromUser) Alignment.End else Alignment.Start) {
                    Text(m.senderName, style = MaterialTheme.typography.labelSmall)
                    Text(m.text)
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(value = draft, onValueChange = { draft = it }, modifier = Modifier.weight(1f), placeholder = { Text("@bot or @everyone") })
            // Blank drafts are ignored; anything else is sent untrimmed, and the field is emptied
            // right away.
            Button(onClick = { if (draft.isNotBlank()) { vm.sendMessage(draft); draft = "" } }) { Text("Send") }
            // Stop is shown only while state.isRunning is true.
            if (state.isRunning) Button(onClick = vm::stopGeneration) { Text("Stop") }
        }
    }
}
