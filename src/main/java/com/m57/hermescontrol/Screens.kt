package com.m57.hermescontrol

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.NavKey
import online.turkservis.aiturk.mobil.R
import unnamed.AppHolder
import unnamed.ConnectionStatus
import unnamed.GatewayInfo
import unnamed.PairingStep
import unnamed.PairingViewModel

// The plainest working forms of the screens the navigation registers and the first commit holds
// no body for: the landing screen and the pairing screen.

/**
 * The screens the landing screen leads to once a gateway is known, by title; each job whose screen
 * is in the build adds its line (MainActivity registers the screen's entry).
 */
val destinations: List<Pair<String, NavKey>> = listOf(
    "Chat" to ChatScreen,
    "Sessions" to SessionsScreen,
    "Kanban" to KanbanScreen,
    "Automations" to AutomationsScreen,
    "Webhooks" to WebhooksScreen,
    "Skills" to SkillsScreen,
    "Models and providers" to ProvidersScreen,
    "API keys" to KeysScreen,
    "System and logs" to LogsScreen,
    "Analytics" to AnalyticsScreen,
    "Settings" to SettingsHubScreen,
    "Achievements" to AchievementsScreen,
    "Paired devices" to PairingScreen,
    "Account" to AuthLoginScreen,
    "Channels" to ChannelsScreen,
    "Connectors" to AccountConnectorsScreen,
    "Bots" to BotsScreen,
    "Group chat" to GroupChatKey(""),
)

/** The landing screen: the gateway the app knows and its connection, or the way to pair with one. */
@Composable
fun Landing(app: HermesControlApp, onPair: () -> Unit, onOpen: (NavKey) -> Unit = {}) {
    val snapshot by AppHolder.snapshotFlow.collectAsState()
    val status by app.socketManager.connectionState.collectAsState()
    val gateway by GatewayInfo.status.collectAsState()
    val gatewayError by GatewayInfo.error.collectAsState()
    val agentProfile by AppHolder.activeProfileName.collectAsState()
    val known = !snapshot?.token.isNullOrBlank()
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Hermes Control", style = MaterialTheme.typography.headlineMedium)
        if (known) {
            Text(snapshot?.serverUrl.orEmpty())
            Text(
                when (status) {
                    ConnectionStatus.CONNECTED -> "Connected"
                    ConnectionStatus.RECONNECTING, ConnectionStatus.CONNECTING -> stringResource(R.string.chat_status_reconnecting)
                    ConnectionStatus.NO_NETWORK -> stringResource(R.string.chat_status_no_network)
                    ConnectionStatus.AUTH_EXPIRED -> stringResource(R.string.chat_status_auth_expired)
                    ConnectionStatus.DISCONNECTED -> stringResource(R.string.chat_status_disconnected)
                },
            )
            gatewayError?.let { Text(it.message, color = MaterialTheme.colorScheme.error) }
            gateway?.let { Text("Gateway ${it.version.orEmpty()} · agent profile ${agentProfile ?: "default"}") }
        }
        if (known) destinations.forEach { (title, key) -> Button(onClick = { onOpen(key) }) { Text(title) } }
        Button(onClick = onPair) { Text(if (known) "Pair another gateway" else "Pair with a gateway") }
    }
}

/** The pairing screen: a pairing link or code, claimed by [PairingViewModel]; a [link] that opened the app is claimed once its address is confirmed. */
@Composable
fun AiturkPair(link: String?, onPaired: () -> Unit, vm: PairingViewModel = viewModel()) {
    val state by vm.uiState.collectAsState()
    LaunchedEffect(link) { if (link != null) vm.offerLink(link) }
    // Paired, the screen closes and its state is reset, so that each visit of it starts clean.
    LaunchedEffect(state.connectionSuccess) { if (state.connectionSuccess) { vm.uiState.value = unnamed.PairingUiState("", PairingStep.IDLE, null, "", null, false, false, null); onPaired() } }
    // A pairing held for the local-network permission asks for it; the answer launches it again (StateCallback).
    val localNetwork = androidx.activity.compose.rememberLauncherForActivityResult(androidx.activity.result.contract.ActivityResultContracts.RequestPermission()) { unnamed.StateCallback(vm, 1).invoke(it) }
    LaunchedEffect(state.lanPermissionNeeded) { if (state.lanPermissionNeeded) localNetwork.launch("android.permission.ACCESS_LOCAL_NETWORK") }
    // The QR code is read by zxing's capture activity (camera and decoding); its result pairs as a link does.
    val context = androidx.compose.ui.platform.LocalContext.current
    val scan = androidx.activity.compose.rememberLauncherForActivityResult(com.journeyapps.barcodescanner.ScanContract()) { unnamed.QrPairingHandler(vm, context, 1).invoke(it) }
    val startScan = { scan.launch(com.journeyapps.barcodescanner.ScanOptions().setDesiredBarcodeFormats(com.journeyapps.barcodescanner.ScanOptions.QR_CODE)) }
    // The camera permission is asked for first; refused, the code's camera-denied message shows.
    val camera = androidx.activity.compose.rememberLauncherForActivityResult(androidx.activity.result.contract.ActivityResultContracts.RequestPermission()) { granted -> if (granted) startScan() else vm.setErrorMessage(R.string.aiturk_pair_error_camera_denied) }
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    ) {
        Text("Pair with a gateway", style = MaterialTheme.typography.headlineSmall)
        OutlinedTextField(
            value = state.code,
            onValueChange = vm::onCodeChanged,
            label = { Text("Pairing link or code") },
            singleLine = true,
            keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(imeAction = androidx.compose.ui.text.input.ImeAction.Done),
            keyboardActions = androidx.compose.foundation.text.KeyboardActions(onDone = { unnamed.QrPairingHandler(vm, context, 0).invoke(this) }),
            modifier = Modifier.fillMaxWidth(),
        )
        state.confirmAddress?.let { Text(it) }
        if (state.confirmAddress != null && vm.payload != null && state.step == PairingStep.IDLE && !state.connectionSuccess) Button(onClick = { unnamed.ContextFunction(vm, context, 0).invoke() }) { Text("Confirm") }
        // The LAN is tried unless the platform has a local-network permission that is not granted.
        Button(onClick = { unnamed.ContextFunction(vm, context, 1).invoke() }, enabled = state.step == PairingStep.IDLE) { Text("Pair") }
        Button(onClick = { if (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == android.content.pm.PackageManager.PERMISSION_GRANTED) startScan() else camera.launch(android.Manifest.permission.CAMERA) }, enabled = state.step == PairingStep.IDLE) { Text("Scan QR code") }
        if (state.step == PairingStep.PAIRING) Text("Pairing…")
        state.errorRes?.let { Text(stringResource(it), color = MaterialTheme.colorScheme.error) }
        if (state.errorCode.isNotEmpty()) {
            Text("${vm.lastError?.name ?: "ERROR"} (${state.errorCode})", color = MaterialTheme.colorScheme.error)
        }
    }
}
