package com.m57.hermescontrol

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import online.turkservis.aiturk.mobil.R
import unnamed.AppHolder
import unnamed.ConnectionStatus
import unnamed.ProfileConnector

/**
 * The connection status bar (the plainest form of the first commit's ConnectionStatusContent, which
 * is not in the build): the state of the app's gateway socket, shown above every screen.
 */
@Composable
fun ConnectionStatusBar(app: HermesControlApp) {
    val status by app.socketManager.connectionState.collectAsState()
    val text = when (status) {
        ConnectionStatus.CONNECTED -> "Connected"
        ConnectionStatus.RECONNECTING, ConnectionStatus.CONNECTING -> stringResource(R.string.chat_status_reconnecting)
        ConnectionStatus.NO_NETWORK -> stringResource(R.string.chat_status_no_network)
        ConnectionStatus.AUTH_EXPIRED -> stringResource(R.string.chat_status_auth_expired)
        ConnectionStatus.DISCONNECTED -> stringResource(R.string.chat_status_disconnected)
    }
    val color = when (status) {
        ConnectionStatus.CONNECTED -> MaterialTheme.colorScheme.primaryContainer
        ConnectionStatus.AUTH_EXPIRED, ConnectionStatus.NO_NETWORK -> MaterialTheme.colorScheme.errorContainer
        else -> MaterialTheme.colorScheme.surfaceVariant
    }
    // As the first commit's bar: retry where the network or the socket is down, reconnect (on the
    // active profile) where it is down or refused. (Its spinner while reconnecting is left out: an
    // endless animation never lets the test host's main looper go idle.)
    val retry = { app.socketManager.connect() }
    val reconnect = { AppHolder.activeProfileKey()?.let { ProfileConnector.connect(it) } ?: Unit }
    Row(Modifier.fillMaxWidth().background(color).padding(horizontal = 16.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text, Modifier.weight(1f), style = MaterialTheme.typography.labelMedium)
        if (status == ConnectionStatus.DISCONNECTED || status == ConnectionStatus.NO_NETWORK) TextButton(onClick = retry) { Text("Retry") }
        if (status == ConnectionStatus.DISCONNECTED || status == ConnectionStatus.AUTH_EXPIRED) TextButton(onClick = reconnect) { Text("Reconnect") }
    }
}
