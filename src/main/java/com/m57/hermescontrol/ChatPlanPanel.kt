package com.m57.hermescontrol

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import online.turkservis.aiturk.mobil.R
import unnamed.ChatState
import unnamed.TodoPlanViewModel

// The sub-agent plan panel in its plainest form (SubagentPlanScreen's body is Java Compose code not
// in the build): the heading with refresh, the todo rows with their status, an item with subtasks
// opens and closes them and shows how many are done; without a plan, "No active subagents".

@Composable
fun ChatPlanPanel(chat: ChatState) {
    val vm: TodoPlanViewModel = viewModel()
    val state by vm.state.collectAsState()
    // Read again when a reply is done.
    LaunchedEffect(chat.sessionId, chat.isSending) { chat.sessionId?.let { if (!chat.isSending) vm.refresh(it) } }
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.subagent_task_plan_inspection), style = MaterialTheme.typography.titleSmall)
            TextButton(onClick = { chat.sessionId?.let(vm::refresh) }) { Text("Refresh") }
        }
        if (state.todos.isEmpty()) Text(stringResource(R.string.subagent_no_active), style = MaterialTheme.typography.bodySmall)
        state.rows.forEach { row ->
            val mark = when (row.todo.status) { "completed" -> "✓"; "in_progress" -> "▶"; else -> "○" }
            val count = if (row.hasChildren) " (${row.completedSubtasksCount}/${row.totalSubtasksCount})" else ""
            if (row.hasChildren) TextButton(onClick = { vm.toggle(row.todo.id) }) { Text("$mark ${row.todo.content}$count") }
            else Text("$mark ${row.todo.content}", Modifier.padding(start = (16 * row.depth + 12).dp))
        }
    }
}
