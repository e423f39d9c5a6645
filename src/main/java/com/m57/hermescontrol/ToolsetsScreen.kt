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
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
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
import androidx.navigation3.runtime.NavKey
import online.turkservis.aiturk.mobil.R
import unnamed.MemoryProviderViewModel
import unnamed.MemoryViewModel
import unnamed.ToolsetsViewModel

// The plainest working forms of the toolset screens (the list, reached from the Skills screen, and
// ToolsetDetailKey) and the memory screens (memory with its learning graph, reached from the
// Skills screen, and MemoryProviderDetailKey).

/** The toolsets with their enable switches; a toolset opens in detail through [onOpen]. */
@Composable
fun Toolsets(onOpen: (NavKey) -> Unit, vm: ToolsetsViewModel = viewModel()) {
    val state by vm.uiState.collectAsState()
    state.message?.let { Text(it) }
    if (state.isLoading) Text("Loading…")
    state.toolsets.forEach { t ->
        Card(Modifier.fillMaxWidth()) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(t.label ?: t.name, style = MaterialTheme.typography.titleMedium)
                    t.description?.let { Text(it) }
                    Text(t.tools.joinToString(", ") + if (t.configured) "" else " · needs setup", style = MaterialTheme.typography.labelMedium)
                    TextButton(onClick = { onOpen(ToolsetDetailKey(t.name, t.label)) }) { Text("Configure") }
                }
                Switch(t.enabled, { vm.setEnabled(t, it) })
            }
        }
    }
}

/** A toolset in detail: provider, env values and post-setup; on the list's view model, so that its changes reload the list. */
@Composable
fun ToolsetDetail(key: ToolsetDetailKey, vm: ToolsetsViewModel = viewModel()) {
    LaunchedEffect(key.name) { if (vm.uiState.value.openToolset != key.name) vm.open(key.name) }
    val state by vm.uiState.collectAsState()
    val config = state.config
    // The env value asked to be cleared, waiting for confirmation.
    var clearing by remember { mutableStateOf<String?>(null) }
    clearing?.let { envKey ->
        AlertDialog(
            onDismissRequest = { clearing = null },
            text = { Text("Clear $envKey?") },
            confirmButton = { TextButton(onClick = { clearing = null; vm.clearEnv(envKey) }) { Text("Clear") } },
            dismissButton = { TextButton(onClick = { clearing = null }) { Text("Cancel") } },
        )
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(key.label ?: key.name, style = MaterialTheme.typography.headlineSmall)
        state.message?.let { Text(it) }
        if (config == null) { Text("Loading…"); return@Column }
        if (config.providers.isNotEmpty()) {
            Text("Provider", style = MaterialTheme.typography.titleMedium)
            config.providers.forEach { p ->
                val label = p.name + (p.description?.let { " · $it" } ?: "")
                if (p.name == config.activeProvider) Button(onClick = {}) { Text(label) } else OutlinedButton(onClick = { vm.selectProvider(p.name) }) { Text(label) }
            }
        }
        config.env.forEach { env ->
            Text(env.key + if (env.isSet) " (set)" else " (not set)", style = MaterialTheme.typography.titleSmall)
            env.description?.let { Text(it) }
            OutlinedTextField(state.envDrafts[env.key].orEmpty(), { vm.onEnvChanged(env.key, it) }, Modifier.fillMaxWidth(), label = { Text(env.key) }, singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Button(onClick = { vm.saveEnv(env.key) }, enabled = state.pendingEnvKey == null) { Text("Save") }
                if (env.isSet) TextButton(onClick = { clearing = env.key }, enabled = state.pendingEnvKey == null) { Text("Clear") }
            }
        }
        config.postSetup?.let { step ->
            Text("Post-setup: $step", style = MaterialTheme.typography.titleMedium)
            Button(onClick = vm::runPostSetup, enabled = !state.runningPostSetup) { Text(if (state.runningPostSetup) "Running…" else "Run") }
            state.postSetupStatus?.let { status ->
                status.exitCode?.let { code ->
                    val text = stringResource(if (code == 0) R.string.toolset_post_setup_done_ok else R.string.toolset_post_setup_done_fail, code)
                    Text(text, color = if (code == 0) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
                }
                status.output?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
}

/** The memory and user files, reset, the learning graph, and the active memory provider (opened through [onOpen]). */
@Composable
fun Memory(onOpen: (NavKey) -> Unit, vm: MemoryViewModel = viewModel()) {
    val state by vm.state.collectAsState()
    state.message?.let { Text(it) }
    if (state.isLoading) Text("Loading…")
    state.memory?.let { m ->
        Text("Memory (${m.memoryChars}" + (m.memoryLimit?.let { "/$it" } ?: "") + " chars)", style = MaterialTheme.typography.titleMedium)
        Text(m.memory.ifBlank { "(empty)" })
        Text("User profile (${m.userChars}" + (m.userLimit?.let { "/$it" } ?: "") + " chars)", style = MaterialTheme.typography.titleMedium)
        Text(m.user.ifBlank { "(empty)" })
        m.provider?.let { p -> TextButton(onClick = { onOpen(MemoryProviderDetailKey(p)) }) { Text("Memory provider: $p") } }
    }
    val confirm = state.confirmReset
    if (confirm == null) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf("memory", "user", "all").forEach { t -> OutlinedButton(onClick = { vm.askReset(t) }) { Text("Reset $t") } }
        }
    } else {
        Text("Reset $confirm? This cannot be undone.")
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Button(onClick = vm::reset) { Text("Reset") }
            TextButton(onClick = { vm.askReset(null) }) { Text("Cancel") }
        }
    }
    state.graph?.let { g ->
        Text("Learning graph: ${g.nodes.size} nodes, ${g.edges.size} links", style = MaterialTheme.typography.titleMedium)
        val labels = g.nodes.associate { it.id to (it.label ?: it.id) }
        g.edges.forEach { e -> Text("${labels[e.source]} — ${labels[e.target]}", style = MaterialTheme.typography.bodySmall) }
    }
}

/** A memory provider in detail: its config fields, save and setup. */
@Composable
fun MemoryProviderDetail(key: MemoryProviderDetailKey, vm: MemoryProviderViewModel = viewModel(key = "memory-provider:" + key.name) { MemoryProviderViewModel(key.name) }) {
    val state by vm.state.collectAsState()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(key.label ?: key.name, style = MaterialTheme.typography.headlineSmall)
        Text(if (state.configured) "Configured" else "Not configured")
        state.message?.let { Text(it) }
        if (state.isLoading) Text("Loading…")
        state.fields.forEach { f ->
            OutlinedTextField(state.values[f.key].orEmpty(), { vm.onFieldChanged(f.key, it) }, Modifier.fillMaxWidth(), label = { Text((f.label ?: f.key) + if (f.required) " *" else "") }, singleLine = true)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Button(onClick = vm::save, enabled = !state.isSaving) { Text("Save") }
            OutlinedButton(onClick = vm::setup, enabled = !state.isSaving) { Text("Set up") }
        }
        state.setupOutput?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}
