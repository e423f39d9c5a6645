package com.m57.hermescontrol

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import unnamed.ChatAttachmentSender
import unnamed.ChatState
import unnamed.ChatViewModel

// The chat composer's attachments, in their plainest form: a document picker (any type, several
// at once) and the picked files, each removed by a tap; they go up with the next message.

/** The attach button and the attachments waiting for the next message. */
@Composable
fun ChatAttachmentsRow(vm: ChatViewModel, state: ChatState) {
    val context = LocalContext.current
    val sender = remember(vm) { vm.attachmentSender ?: ChatAttachmentSender(context.applicationContext, vm.socket).also { vm.attachmentSender = it } }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris -> vm.addAttachments(sender.describe(uris)) }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onClick = { picker.launch(arrayOf("*/*")) }) { Text("Attach") }
        state.pendingAttachments.forEach { attachment -> TextButton(onClick = { vm.removeAttachment(attachment) }) { Text(attachment.name + " ✕") } }
    }
}
