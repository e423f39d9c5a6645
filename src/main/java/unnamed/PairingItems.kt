package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.m57.hermescontrol.data.model.PairingItem

// The rows of the paired devices screen that PairingCallback restarts: an approved pairing with
// its revoke action, and a pending request with its approve action; [busy] while an action on the
// item runs.

/** An approved pairing: who, on which platform, and Revoke. */
@Composable
fun pairingItemRow(item: PairingItem, busy: Boolean, onRevoke: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Column(Modifier.weight(1f)) {
            Text(item.userName ?: item.userId, style = MaterialTheme.typography.titleMedium)
            Text(item.platform + " · " + item.userId)
        }
        TextButton(onClick = onRevoke, enabled = !busy) { Text("Revoke") }
    }
}

/** A pending request: who asks, its code, and Approve. */
@Composable
fun pairingItemEntry(item: PairingItem, busy: Boolean, onApprove: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Column(Modifier.weight(1f)) {
            Text(item.userName ?: item.userId, style = MaterialTheme.typography.titleMedium)
            Text(item.platform + " · " + (item.code ?: ""))
        }
        TextButton(onClick = onApprove, enabled = !busy) { Text("Approve") }
    }
}
