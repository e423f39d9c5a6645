package com.m57.hermescontrol

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.m57.hermescontrol.data.model.DiskPressureStatus
import com.m57.hermescontrol.data.model.MemoryPressureStatus
import online.turkservis.aiturk.mobil.R
import unnamed.ControlViewModel
import unnamed.ServiceAction

// The plainest working form of the system and logs screen (LogsScreen): the gateway's status with
// its pressure banner, its service commands, doctor and update check, and its logs with filters.

/** The banner for the pressure levels, in the order ComposeHelpers.PressureBanner picks them; null for none. */
fun pressureBannerRes(memory: MemoryPressureStatus?, disk: DiskPressureStatus?): Int? = when {
    disk?.pressure == "critical" -> R.string.pressure_banner_disk_critical
    memory?.pressure == "critical" -> R.string.pressure_banner_memory_critical
    memory?.last_boot_suspected_oom == true -> R.string.pressure_banner_memory_oom
    disk?.pressure == "elevated" -> R.string.pressure_banner_disk_elevated
    memory?.pressure == "elevated" -> R.string.pressure_banner_memory_elevated
    else -> null
}

@Composable
fun SystemLogs(vm: ControlViewModel = viewModel()) {
    val state by vm.state.collectAsState()
    var level by remember { mutableStateOf("") }
    var component by remember { mutableStateOf("") }
    var lines by remember { mutableStateOf("200") }
    LaunchedEffect(Unit) {
        vm.refresh()
        vm.loadLogs(state.logFile, state.logLines, null, null)
    }
    // Live figures while the screen is shown (ServiceAction 2 activates, 3 deactivates).
    DisposableEffect(vm) {
        ServiceAction(vm, 2).invoke()
        onDispose { ServiceAction(vm, 3).invoke() }
    }
    Column(Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("System", style = MaterialTheme.typography.headlineSmall)
        val stats = state.stats
        val disk = stats?.disk ?: state.status?.disk
        pressureBannerRes(stats?.memory ?: state.status?.memory, disk)?.let {
            // Disk messages get the free-space suffix, none when the free size is unknown (ComposeHelpers.diskFreeSuffix).
            val free = disk?.free_mb?.takeIf { _ -> it == R.string.pressure_banner_disk_critical || it == R.string.pressure_banner_disk_elevated }
            Text(stringResource(it) + (free?.let { mb -> stringResource(R.string.pressure_banner_disk_free_suffix, mb) } ?: ""), color = MaterialTheme.colorScheme.error)
        }
        state.status?.let { Text("Gateway ${it.version.orEmpty()}: ${it.gatewayState ?: if (it.gatewayRunning) "running" else "stopped"}") }
        stats?.let { Text("Memory ${"%.0f".format(it.memoryPercent ?: 0.0)} %, disk ${"%.0f".format(it.diskPercent ?: 0.0)} %, up ${it.uptimeSeconds ?: 0} s") }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { ServiceAction(vm, 5).invoke() }) { Text("Start") }
            Button(onClick = { ServiceAction(vm, 0).invoke() }) { Text("Stop") }
            Button(onClick = { ServiceAction(vm, 1).invoke() }) { Text("Restart") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { vm.runDoctor() }) { Text("Doctor") }
            Button(onClick = { vm.checkUpdate(true) }) { Text("Check update") }
        }
        state.doctor?.checks?.forEach { Text("${it.name}: ${it.status} ${it.message.orEmpty()}") }
        state.version?.let { Text(it.message ?: "${it.currentVersion} → ${it.latestVersion}") }
        if (state.version?.updateAvailable == true) Button(onClick = { vm.runAction("update") }) { Text("Update") }
        state.statusMessage?.let { Text(it) }

        var showConfig by remember { mutableStateOf(false) }
        Button(onClick = { showConfig = !showConfig }) { Text(if (showConfig) "Hide gateway config" else "Gateway config") }
        if (showConfig) GatewayConfig()
        var showFiles by remember { mutableStateOf(false) }
        Button(onClick = { showFiles = !showFiles }) { Text(if (showFiles) "Hide files" else "Files") }
        if (showFiles) FileBrowser()

        Text("Logs", style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(level, { level = it }, label = { Text("Level") }, singleLine = true, modifier = Modifier.weight(1f))
            OutlinedTextField(component, { component = it }, label = { Text("Component") }, singleLine = true, modifier = Modifier.weight(1f))
            OutlinedTextField(lines, { lines = it }, label = { Text("Lines") }, singleLine = true, modifier = Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("agent", "errors").forEach { file ->
                Button(onClick = { vm.loadLogs(file, lines.toIntOrNull() ?: 200, level, component) }) { Text(file) }
            }
        }
        state.logs?.lines?.forEach { Text(it, style = MaterialTheme.typography.bodySmall, modifier = Modifier.fillMaxWidth()) }
    }
}
