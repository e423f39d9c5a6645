package com.m57.hermescontrol

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import android.widget.Toast
import com.m57.hermescontrol.data.model.Attachment
import kotlinx.coroutines.launch
import unnamed.saveAttachmentToDocument
import unnamed.saveAttachmentToDownloads
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
    // The camera writes its photo to a cache file handed out through the FileProvider; a taken photo is attached like a picked image.
    val photo = remember { mutableStateOf<Uri?>(null) }
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken -> photo.value?.takeIf { taken }?.let { vm.addAttachments(sender.describe(listOf(it))) } }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onClick = { picker.launch(arrayOf("*/*")) }) { Text("Attach") }
        Button(onClick = { takePhoto(context, photo, camera::launch) }) { Text("Camera") }
        state.pendingAttachments.forEach { attachment -> TextButton(onClick = { vm.removeAttachment(attachment) }) { Text(attachment.name + " ✕") } }
    }
}

/**
 * Starts the camera on a new cache file `camera_<time>_….jpg`, its uri from the FileProvider
 * (authority: package name + ".fileprovider"), kept in [photo] before the camera runs. Failures are logged.
 */
fun takePhoto(context: Context, photo: MutableState<Uri?>, launch: (Uri) -> Unit) {
    try {
        val file = File.createTempFile("camera_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + "_", ".jpg", context.cacheDir)
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        photo.value = uri
        launch(uri)
    } catch (e: Exception) {
        Log.e("ChatScreen", "Camera launch failed", e)
    }
}

/** A message's attachments, each saved to Downloads or to a document the user picks; the outcome shows as a toast. */
@Composable
fun MessageAttachmentsSave(attachments: List<Attachment>?) {
    if (attachments.isNullOrEmpty()) return
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val target = remember { mutableStateOf<Attachment?>(null) }
    // As the first commit's attachment tap: a save starts only when none is in progress, so taps during a save are ignored.
    val saving = remember { mutableStateOf(false) }
    fun save(block: suspend () -> String) = scope.launch {
        val text = try { block() } catch (e: Exception) { e.message ?: "Could not save" }
        saving.value = false
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
    val document = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri -> val a = target.value; if (uri != null && a != null) save { saveAttachmentToDocument(context, a, uri) } else saving.value = false }
    attachments.forEach { a ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(a.name, Modifier.weight(1f, fill = false))
            TextButton(onClick = { if (!saving.value) { saving.value = true; save { saveAttachmentToDownloads(context, a, scope) } } }) { Text("Save") }
            TextButton(onClick = { if (!saving.value) { saving.value = true; target.value = a; document.launch(a.name) } }) { Text("Save as") }
        }
    }
}
