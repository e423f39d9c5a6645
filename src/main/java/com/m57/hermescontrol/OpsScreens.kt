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
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Checkbox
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.m57.hermescontrol.data.model.DiskPressureStatus
import com.m57.hermescontrol.data.model.MemoryPressureStatus
import android.os.Build
import android.os.Environment
import kotlinx.coroutines.launch
import online.turkservis.aiturk.mobil.R
import unnamed.ControlViewModel
import unnamed.DownloadCallback
import unnamed.DownloadToMediaStoreCoroutine
import unnamed.ServiceAction
import unnamed.SystemUiState

// The plainest working form of the system and logs screen (LogsScreen): the gateway's status with
// its pressure banner, its service commands, doctor and update check, the ops steps (OpsPanels), and
// its logs with filters.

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
            Button(onClick = { vm.refresh() }) { Text("Refresh") }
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
        OpsPanels(vm, state)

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

/**
 * The ops steps of ControlViewModel on the system screen: actions and their output, backup and its
 * download, checkpoints and prune, debug share, hooks (list, create, delete), curator, gateway
 * migration and the update receipt.
 */
@Composable
fun OpsPanels(vm: ControlViewModel, state: SystemUiState) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    state.portal?.let { Text("Portal: ${it.url ?: "-"} ${it.status.orEmpty()}") }
    // The credential pool the refresh loads (ResponseStateUpdater case 2), "No credentials" when empty.
    if (state.credentialPool.isEmpty()) Text(stringResource(R.string.system_credentials_empty))
    state.credentialPool.forEach { p -> Text((p.provider ?: "?") + ": " + p.entries.joinToString { it.label ?: it.keyPreview.orEmpty() }) }
    state.actionInFlight?.let { Text("Running $it…") }

    Text("Operations", style = MaterialTheme.typography.titleMedium)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onClick = { vm.runAction("security-audit") }) { Text("Security audit") }
        Button(onClick = { vm.runAction("config-migrate") }) { Text("Config migrate") }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onClick = { vm.runAction("prompt-size") }) { Text("Prompt size") }
        Button(onClick = { vm.runAction("dump") }) { Text("Dump") }
    }
    state.actionStatus?.let { a ->
        Text("${a.name}: ${if (a.running) "running" else "exit code ${a.exitCode ?: "-"}"}")
        a.lines.forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
    }

    Text("Backup", style = MaterialTheme.typography.titleMedium)
    var backupLabel by remember { mutableStateOf("") }
    OutlinedTextField(backupLabel, { backupLabel = it }, label = { Text("Backup label") }, singleLine = true, modifier = Modifier.fillMaxWidth())
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onClick = { vm.backup(true, backupLabel) }) { Text("Quick backup") }
        Button(onClick = { vm.backup(false, backupLabel) }) { Text("Full backup") }
    }
    var saved by remember { mutableStateOf<String?>(null) }
    state.checkpoints?.backups?.forEach { archive ->
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(archive, modifier = Modifier.weight(1f))
            Button(onClick = {
                scope.launch {
                    vm.downloadBackup(archive)?.let { bytes ->
                        // To Downloads, as a chat attachment is saved (MediaStore, API 29+).
                        DownloadToMediaStoreCoroutine(Build.VERSION.SDK_INT, context, archive, "application/zip", Environment.DIRECTORY_DOWNLOADS, DownloadCallback { it.write(bytes) }).invoke(this)
                        saved = "Saved $archive (${bytes.size} bytes)"
                    }
                }
            }) { Text("Download") }
        }
    }
    saved?.let { Text(it) }
    // An archive picked from the device is uploaded to the gateway (api/ops/import-upload); Force replaces what it holds.
    var forceImport by remember { mutableStateOf(false) }
    val pickImport = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: android.net.Uri? ->
        uri?.let { vm.importUpload(it.lastPathSegment?.substringAfterLast('/') ?: "import.zip", forceImport) { context.contentResolver.openInputStream(it) } }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Checkbox(forceImport, { forceImport = it })
        Text("Force")
        Button(onClick = { pickImport.launch(arrayOf("*/*")) }) { Text("Import backup") }
    }

    Text("Checkpoints", style = MaterialTheme.typography.titleMedium)
    state.checkpoints?.let { c ->
        c.checkpoints.forEach { Text("${it.id} ${it.path.orEmpty()} ${it.sizeBytes ?: 0} bytes") }
        Text("Total ${c.totalSizeBytes} bytes")
    }
    Button(onClick = { vm.runAction("checkpoints/prune") }) { Text("Prune checkpoints") }

    Text("Debug share", style = MaterialTheme.typography.titleMedium)
    var shareLines by remember { mutableStateOf("200") }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(shareLines, { shareLines = it }, label = { Text("Log lines") }, singleLine = true, modifier = Modifier.weight(1f))
        Button(onClick = { vm.shareDebugInfo(shareLines.toIntOrNull() ?: 200) }) { Text("Share debug info") }
    }
    state.debugShareUrl?.let { Text(it) }

    Text("Hooks", style = MaterialTheme.typography.titleMedium)
    state.hook?.hooks?.forEach { hook ->
        Column {
            Text("${hook.event}: ${hook.command}")
            val details = listOfNotNull(hook.description, hook.timeout?.let { "timeout $it s" }, if (hook.enabled) null else "disabled", hook.source)
            if (details.isNotEmpty()) Text(details.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
            Button(onClick = { vm.deleteHook(hook) }) { Text("Delete ${hook.command}") }
        }
    }
    if (!state.showHookForm) {
        Button(onClick = { vm.showHookForm(true) }) { Text("Add hook") }
    } else {
        fun change(event: String = state.event, command: String = state.command, description: String = state.description, timeout: String = state.timeoutText, enabled: Boolean = state.enabled) =
            vm.onHookFormChanged(event, command, description, timeout, enabled)
        state.hook?.events?.takeIf { it.isNotEmpty() }?.let { events ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                events.forEach { e -> Button(onClick = { change(event = e) }, enabled = e != state.event) { Text(e) } }
            }
        }
        OutlinedTextField(state.event, { change(event = it) }, label = { Text("Event") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(state.command, { change(command = it) }, label = { Text("Command") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(state.description, { change(description = it) }, label = { Text("Description") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(state.timeoutText, { change(timeout = it) }, label = { Text("Timeout (s)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Checkbox(state.enabled, { change(enabled = it) })
            Text("Enabled")
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { vm.createHook() }, enabled = !state.isCreatingHook) { Text("Create hook") }
            Button(onClick = { vm.showHookForm(false) }) { Text("Cancel") }
        }
    }

    Text("Curator", style = MaterialTheme.typography.titleMedium)
    state.curator?.let { c ->
        Text("Curator ${if (!c.enabled) "disabled" else if (c.paused) "paused" else if (c.running) "running" else "idle"}")
        c.lastSummary?.let { Text(it) }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onClick = { vm.runAction("curator/run") }) { Text("Run curator") }
        val paused = state.curator?.paused == true
        Button(onClick = { vm.setCuratorPaused(!paused) }) { Text(if (paused) "Resume curator" else "Pause curator") }
    }

    Text("Gateway migration", style = MaterialTheme.typography.titleMedium)
    Button(onClick = { vm.loadMigrationPlan() }) { Text("Migration plan") }
    state.migrationPlan?.let { plan ->
        Text(if (plan.needed) "Migration needed" else "No migration needed")
        // The targets are the non-blank profile names, else the profiles served live (GatewayMigrationSection).
        plan.profiles.mapNotNull { it.profile?.takeIf { p -> p.isNotBlank() } }.ifEmpty { plan.liveServed ?: emptyList() }.forEach { t ->
            Text(plan.profiles.firstOrNull { it.profile == t }?.let { "$t: ${it.status.orEmpty()}${it.port?.let { p -> " (port $p)" } ?: ""}" } ?: t)
        }
        // Starting asks first (GatewayMigrationSection's confirm); a new plan closes the question.
        var confirm by remember(plan) { mutableStateOf(false) }
        if (!confirm) {
            Button(onClick = { confirm = true }) { Text(stringResource(R.string.system_migration_confirm_title)) }
        } else {
            Text(stringResource(R.string.system_migration_confirm_description))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { confirm = false; vm.startMigration() }) { Text(stringResource(R.string.system_migration_start)) }
                Button(onClick = { confirm = false }) { Text("Cancel") }
            }
        }
    }

    Text("Update receipt", style = MaterialTheme.typography.titleMedium)
    Button(onClick = { vm.loadReceipt() }) { Text("Show update receipt") }
    state.receipt?.let { r ->
        Text("${r.fromVersion ?: "-"} → ${r.toVersion ?: "-"}${r.finishedAt?.let { " at $it" } ?: ""}${if (r.ok) "" else " (failed)"}")
        r.output?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}
