/*
 * Lays out the gateway config editor as three tabs: a row of buttons where the current tab is
 * filled and inert and the others are outlined, above a body that switches among a schema-driven
 * form, a raw YAML editor and a defaults list. Each tab is its own composable with its own view
 * model from viewModel(), and each asks that view model to load when the tab enters composition.
 * The form reads the schema's categories and fields, the current values, the modified keys and the
 * defaults from ConfigEditorViewModel's state, and sends every edit, reset, clear and save back to
 * it.
 */
package com.m57.hermescontrol

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import unnamed.ConfigEditorViewModel
import unnamed.ConfigViewModel
import unnamed.DefaultsViewModel
import unnamed.configText

// The plainest working form of the gateway config editor: the form from the schema, the raw YAML
// and the defaults. The first commit names no navigation key for it; the system screen opens it.

@Composable
fun GatewayConfig() {
    // The tab lives only in remember, so it starts again at "Form" whenever GatewayConfig leaves
    // composition; the same strings are the button labels and the values the when below matches.
    var tab by remember { mutableStateOf("Form") }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("Form", "YAML", "Defaults").forEach { t ->
                if (t == tab) Button(onClick = {}) { Text(t) } else OutlinedButton(onClick = { tab = t }) { Text(t) }
            }
        }
        // Anything other than "Form" or "YAML" falls to the defaults tab; since tab is only ever
        // set from the three names, that branch is "Defaults".
        when (tab) {
            "Form" -> ConfigForm()
            "YAML" -> ConfigYaml()
            else -> ConfigDefaults()
        }
    }
}

@Composable
private fun ConfigForm(vm: ConfigEditorViewModel = viewModel()) {
    val state by vm.state.collectAsState()
    // Switching to another tab removes ConfigForm from composition, so returning to it runs this
    // effect again and calls load on the same view model.
    LaunchedEffect(vm) { vm.load() }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Category buttons appear only once a schema has loaded; the selected category's button is
        // filled and does nothing when tapped.
        state.schema?.category_order?.forEach { c ->
            if (c == state.navSelected) Button(onClick = {}) { Text(c) } else OutlinedButton(onClick = { vm.selectCategory(c) }) { Text(c) }
        }
    }
    // Fields with no category count as "general".
    state.schema?.fields?.filter { (it.value.category ?: "general") == state.navSelected }?.forEach { (key, field) ->
        OutlinedTextField(
            value = configText(state.maps?.get(key)),
            onValueChange = { vm.onValueChanged(key, it) },
            label = { Text(if (key in state.modifiedKeys) "$key *" else key) },
            supportingText = field.options?.let { { Text(it.joinToString(" / ")) } },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // "Default" is offered only for keys present in state.defaults, while "Clear" is offered
        // for every field.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (state.defaults?.containsKey(key) == true) TextButton(onClick = { vm.resetField(key) }) { Text("Default") }
            TextButton(onClick = { vm.clearField(key) }) { Text("Clear") }
        }
    }
    // The category reset appears only while a category is selected.
    state.navSelected?.let { c -> OutlinedButton(onClick = { vm.resetCategory(c) }) { Text("Reset $c to defaults") } }
    // Save needs at least one modified key and no save running; after one field is edited,
    // modifiedKeys holds that key and the button turns on.
    Button(onClick = { vm.save() }, enabled = !state.isSaving && state.modifiedKeys.isNotEmpty()) { Text("Save") }
    state.navStatus?.let { Text(it) }
    state.statusMessage?.let { Text(it) }
}

@Composable
private fun ConfigYaml(vm: ConfigViewModel = viewModel()) {
    val state by vm.state.collectAsState()
    LaunchedEffect(vm) { vm.load() }
    state.path?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    // Every keystroke goes to onYamlChanged, and the field shows whatever state.yaml then holds.
    OutlinedTextField(state.yaml, vm::onYamlChanged, modifier = Modifier.fillMaxWidth(), minLines = 8)
    Button(onClick = { vm.saveYaml() }, enabled = !state.isSaving) { Text("Save YAML") }
    state.statusMessage?.let { Text(it) }
    // The parsed config is listed below the editor, each value rendered with configText as in the
    // form.
    state.config?.forEach { (key, value) -> Text("$key: ${configText(value)}") }
}

@Composable
private fun ConfigDefaults(vm: DefaultsViewModel = viewModel()) {
    val state by vm.getUiState.collectAsState()
    // The first show calls loadDefault(false); Reload calls it with true.
    LaunchedEffect(vm) { vm.loadDefault(false) }
    if (state.isLoading) Text("Loading…")
    state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    Button(onClick = { vm.loadDefault(true) }) { Text("Reload") }
    state.defaults.forEach { entry ->
        val (key, value) = entry as Pair<*, *>
        Text("$key: $value")
    }
}
