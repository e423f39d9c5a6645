package com.m57.hermescontrol

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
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
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Paired devices", style = MaterialTheme.typography.headlineSmall)
        if (state.isLoading) Text("Loading…")
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        state.message?.let { Text(it) }
        state.approved.forEach { item -> key("a/" + busyKey(item)) { pairingItemRow(item, state.busy == busyKey(item)) { vm.revoke(item) } } }
        Text("Pending", style = MaterialTheme.typography.titleMedium)
        state.pending.forEach { item -> key("p/" + busyKey(item) + "/" + item.code) { pairingItemEntry(item, state.busy == busyKey(item)) { vm.approve(item) } } }
        if (state.pending.isNotEmpty()) Button(onClick = vm::clearPending, enabled = state.busy == null) { Text("Clear pending") }
    }
}
