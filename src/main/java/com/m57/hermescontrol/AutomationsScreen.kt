package com.m57.hermescontrol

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
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.m57.hermescontrol.data.model.CronJob
import unnamed.AutomationsViewModel
import unnamed.CronDescriber
import unnamed.CronJobDeleteLambda

// The plainest working form of the automations screen: the cron jobs with their schedules in plain
// English, their actions, and a new job from a blueprint or from scratch.

@Composable
fun Automations(vm: AutomationsViewModel = viewModel()) {
    val state by vm.state.collectAsState()
    var deleting by remember { mutableStateOf<CronJob?>(null) }
    LaunchedEffect(Unit) { vm.load(false) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Automations", style = MaterialTheme.typography.headlineSmall)
        if (state.isLoading) Text("Loading…")
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        state.message?.let { Text(it) }
        val draft = state.draft
        if (draft == null) {
            Button(onClick = vm::startDraft) { Text("New cron job") }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = { vm.pickBlueprint(null) }) { Text("Blank") }
                state.blueprints.forEach { bp -> TextButton(onClick = { vm.pickBlueprint(bp.key) }) { Text(bp.name.ifBlank { bp.key }) } }
            }
            val blueprint = state.blueprints.firstOrNull { it.key == draft.blueprintKey }
            if (blueprint == null) {
                OutlinedTextField(draft.name, { vm.updateDraft(draft.copy(name = it)) }, Modifier.fillMaxWidth(), label = { Text("Name") })
                OutlinedTextField(draft.prompt, { vm.updateDraft(draft.copy(prompt = it)) }, Modifier.fillMaxWidth(), label = { Text("Prompt") })
            } else {
                blueprint.fields.forEach { field ->
                    OutlinedTextField(
                        draft.values[field.name].orEmpty(),
                        { vm.updateDraft(draft.copy(values = draft.values + (field.name to it))) },
                        Modifier.fillMaxWidth(),
                        label = { Text(field.name) },
                    )
                }
            }
            OutlinedTextField(draft.schedule, { vm.updateDraft(draft.copy(schedule = it)) }, Modifier.fillMaxWidth(), label = { Text("Schedule") })
            Text(CronDescriber.toDescription(draft.schedule))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                state.deliveryTargets.forEach { t ->
                    TextButton(onClick = { vm.updateDraft(draft.copy(deliver = t.id)) }) { Text((if (draft.deliver == t.id) "✓ " else "") + (t.label ?: t.id)) }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = vm::createFromDraft, enabled = !state.isSaving) { Text("Create") }
                TextButton(onClick = vm::cancelDraft) { Text("Cancel") }
            }
        }
        state.jobs.forEach { job ->
            key(job.id) {
                Column {
                    CronJobDeleteLambda(job, 1).invoke(currentComposer, 0)
                    Text(CronDescriber.toDescription(job.schedule) + if (job.enabled) "" else " (paused)")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        if (job.enabled) TextButton(onClick = { vm.pauseJob(job) }) { Text("Pause") }
                        else TextButton(onClick = { vm.resumeJob(job) }) { Text("Resume") }
                        TextButton(onClick = { vm.triggerJob(job) }) { Text("Run now") }
                        TextButton(onClick = { deleting = job }) { Text("Delete") }
                    }
                }
            }
        }
    }
    deleting?.let { job ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            text = { CronJobDeleteLambda(job, 0).invoke(currentComposer, 0) },
            confirmButton = { TextButton(onClick = { vm.deleteJob(job); deleting = null }) { Text("Delete") } },
            dismissButton = { TextButton(onClick = { deleting = null }) { Text("Cancel") } },
        )
    }
}
