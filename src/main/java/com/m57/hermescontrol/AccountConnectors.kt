package com.m57.hermescontrol

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.m57.hermescontrol.data.model.ConnectorAccount
import com.m57.hermescontrol.data.model.ConnectorCatalogEntry
import com.m57.hermescontrol.data.model.ConnectorItem
import com.m57.hermescontrol.data.model.ConnectorTool
import online.turkservis.aiturk.mobil.R
import unnamed.ConnectorsViewModel

// The plainest working form of the account connectors screen: each connector of the catalogue with
// its connection, Connect, its Enabled switch and its tools.

@Composable
fun AccountConnectors(vm: ConnectorsViewModel = viewModel()) {
    val state by vm.state.collectAsState()
    val operation by vm.repository.operation.collectAsState()
    val repo = vm.repository
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.screen_account_connectors), style = MaterialTheme.typography.titleLarge)
        Text(stringResource(R.string.account_connectors_summary))
        if (state.loading) Text("Loading…")
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        operation?.takeIf { !it.settled }?.let { op -> Text("Connecting ${op.targets.joinToString { it.name }}…"); TextButton(onClick = { repo.cancelOperation() }) { Text("Cancel") } }
        // A target that asks for values: its fields (secrets start empty, others at their default), then Submit or Skip.
        operation?.takeIf { !it.settled }?.targets?.filter { it.requiredEnv.isNotEmpty() }?.forEach { target ->
            val values = remember(operation?.opId, target.name) { mutableStateMapOf<String, String>().apply { target.requiredEnv.forEach { put(it.name, if (it.secret) "" else it.defaultValue ?: "") } } }
            target.requiredEnv.forEach { field ->
                OutlinedTextField(values[field.name].orEmpty(), { values[field.name] = it }, label = { Text(field.name) }, visualTransformation = if (field.secret) PasswordVisualTransformation() else VisualTransformation.None)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { repo.respondToTarget(target.name, target.requiredEnv.associate { it.name to values[it.name].orEmpty() }, true) }) { Text("Submit") }
                TextButton(onClick = { repo.respondToTarget(target.name, emptyMap(), false) }) { Text("Skip") }
            }
        }
        // The connected accounts, each removable: label, the connector's name in the catalogue (else its id), status, status reason, alias.
        state.accounts.filterIsInstance<ConnectorAccount>().forEach { account ->
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                account.label?.let { Text(it, style = MaterialTheme.typography.titleMedium) }
                Text(state.catalog.filterIsInstance<ConnectorCatalogEntry>().firstOrNull { it.slug == account.connector }?.name ?: account.connector)
                account.status?.let { Text(it) }
                account.statusReason?.let { Text(it) }
                account.alias?.let { Text(it) }
                TextButton(onClick = { repo.disconnect(account.connectionId) }, enabled = !state.busy) { Text("Disconnect") }
            }
        }
        Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            state.catalog.filterIsInstance<ConnectorCatalogEntry>().forEach { entry ->
                val item = state.connectorStates.filterIsInstance<ConnectorItem>().firstOrNull { it.connector == entry.slug }
                val connected = item?.connected == true
                val tools = state.tools[entry.slug] as List<*>?
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(entry.name.ifBlank { entry.slug }, style = MaterialTheme.typography.titleMedium)
                    entry.description?.let { Text(it) }
                    Text(item?.connectionStatus ?: stringResource(R.string.account_connectors_not_connected))
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = { repo.connect(entry.slug) }, enabled = !state.busy && operation?.settled != false) { Text("Connect") }
                        Switch(checked = repo.isEnabled(entry.slug), onCheckedChange = { repo.setEnabled(entry.slug, it) }, enabled = connected && !state.busy && !repo.isLocked(entry.slug))
                        Text(stringResource(R.string.account_connectors_enabled))
                    }
                    if (repo.isLocked(entry.slug)) Text(stringResource(R.string.account_connectors_policy_locked))
                    OutlinedButton(onClick = { repo.loadTools(entry.slug) }, enabled = entry.slug !in state.toolsLoading) { Text("Tools") }
                    when {
                        tools == null -> {}
                        tools.isEmpty() -> Text(stringResource(R.string.account_connectors_no_tools))
                        else -> tools.filterIsInstance<ConnectorTool>().forEach { tool ->
                            val locked = repo.isToolLocked(entry.slug, tool)
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Switch(
                                    checked = repo.isEnabled(entry.slug) && !repo.isToolDisabled(entry.slug, tool.slug) && !locked,
                                    onCheckedChange = { repo.setToolEnabled(entry.slug, tool.slug, it) },
                                    enabled = repo.isEnabled(entry.slug) && !state.busy && !locked,
                                )
                                Column {
                                    Text(tool.name)
                                    if (locked) Text(stringResource(R.string.account_connectors_policy_locked))
                                    if (tool.description.isNotBlank()) Text(tool.description, style = MaterialTheme.typography.bodySmall)
                                    Text(tool.facet, style = MaterialTheme.typography.labelSmall)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
