package com.m57.hermescontrol

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import unnamed.DevicePairingsViewModel
import unnamed.busyKey
import unnamed.pairingItemEntry
import unnamed.pairingItemRow

// The plainest working form of the paired devices screen: who the gateway lets in, who asks to
// be let in, and their actions.

@Composable
fun PairedDevices(vm: DevicePairingsViewModel = viewModel()) {
    val state by vm.state.collectAsState()
    LaunchedEffect(Unit) { vm.load() }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { Text("Paired devices", style = MaterialTheme.typography.headlineSmall) }
        if (state.isLoading) item { Text("Loading…") }
        state.error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
        state.message?.let { item { Text(it) } }
        items(state.approved, key = { "a/" + busyKey(it) }) { pairingItemRow(it, state.busy == busyKey(it)) { vm.revoke(it) } }
        item { Text("Pending", style = MaterialTheme.typography.titleMedium) }
        items(state.pending, key = { "p/" + busyKey(it) + "/" + it.code }) { pairingItemEntry(it, state.busy == busyKey(it)) { vm.approve(it) } }
        if (state.pending.isNotEmpty()) item { Button(onClick = vm::clearPending, enabled = state.busy == null) { Text("Clear pending") } }
    }
}
