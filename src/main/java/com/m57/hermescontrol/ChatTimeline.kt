package com.m57.hermescontrol

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import unnamed.SessionTimelineViewModel

// The session's timeline in its plainest form: the prompts of the session, more on demand; a tap
// jumps to one and shows the messages around it, the one jumped to in bold.

/** "Timeline" opens the session's prompts; tapping one shows the messages around it. */
@Composable
fun ChatTimelinePanel(sessionId: String?) {
    val vm: SessionTimelineViewModel = viewModel()
    val state by vm.state.collectAsState()
    var open by remember { mutableStateOf(false) }
    TextButton(onClick = { open = !open; if (open && sessionId != null) vm.loadTimeline(sessionId, true) }, enabled = sessionId != null) { Text("Timeline") }
    if (!open) return
    Column(Modifier.heightIn(max = 240.dp).verticalScroll(rememberScrollState())) {
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        state.entries.forEach { entry -> TextButton(onClick = { vm.jumpToTimelineEntry(entry.row_id) }) { Text("#${entry.row_id} ${entry.preview.orEmpty()}") } }
        if (state.hasMore && sessionId != null) TextButton(onClick = { vm.loadTimeline(sessionId, false) }) { Text("More") }
        state.messages.forEach { m -> Text(m.content, fontWeight = if (m.id == state.targetId) FontWeight.Bold else null) }
    }
}
