/*
 * Browses the managed file area through FileBrowserViewModel: the screen loads the root path ""
 * and then only renders the state the view model publishes (path, parent, entries, loading, busy,
 * error and message), forwarding every action to it. Two storage-access launchers connect the
 * system pickers to the view model. The upload picker resolves a display name and passes a lambda
 * that opens the picked stream. The download picker pairs the created document with the entry
 * remembered just before launch. Opening an entry goes through vm.open, whose callback, showFile,
 * writes the decoded bytes to the cache and starts a viewer on them.
 */
package com.m57.hermescontrol

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.m57.hermescontrol.data.model.ManagedFileEntry
import java.io.File
import java.io.FileOutputStream
import unnamed.ApiFailure
import unnamed.ApiResult
import unnamed.ApiSuccess
import unnamed.DecodedFile
import unnamed.FileBrowserViewModel

// The plainest working form of the managed files browser, from BrowserUiState: the directory shown
// with its entries, going up, opening a file in a viewer, making a folder, deleting, uploading a
// picked file and downloading a file to a picked document.

/**
 * Shows an opened file (DispatchingLambda case 20): its bytes go to a cache file named after the
 * entry and a viewer is started on it through the FileProvider; each failure is shown.
 */
internal fun showFile(context: Context, vm: FileBrowserViewModel, entry: ManagedFileEntry, result: ApiResult<DecodedFile>) {
    // Both an open failure and missing bytes end in vm.showError; only a success that carries
    // bytes goes on to write and view.
    when (result) {
        is ApiFailure -> vm.showError("Failed to open file: " + result.error.message)
        is ApiSuccess -> {
            // Null bytes end showFile here, right after the error is shown.
            val bytes = result.data.bytes ?: return vm.showError("Could not decode file")
            // Any failure from writing the file, looking up its uri or starting the viewer (such
            // as ActivityNotFoundException when no app takes the mime type) becomes a single
            // "Could not open file" message.
            runCatching {
                // Every character outside letters, digits, dot, underscore and hyphen becomes "_";
                // a blank name (an empty entry name) is "file".
                val safeName = entry.name.replace(Regex("[^A-Za-z0-9._-]"), "_").ifBlank { "file" }
                // The cache name depends only on the cleaned entry name, so "a b.txt" and
                // "a_b.txt" both map to hermes_files_a_b.txt, and the later open overwrites the
                // earlier file.
                val file = File(context.cacheDir, "hermes_files_$safeName")
                FileOutputStream(file).use { it.write(bytes) }
                // The authority is the package name plus ".fileprovider", the same one takePhoto
                // uses for camera files.
                val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
                // The read grant lets the chosen viewer read the content uri; the type comes from
                // the decoded file's mimeType.
                context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, result.data.mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
            }.exceptionOrNull()?.let { vm.showError("Could not open file: " + it.message) }
        }
    }
}

@Composable
fun FileBrowser(vm: FileBrowserViewModel = viewModel()) {
    val state by vm.state.collectAsState()
    val context = LocalContext.current
    var folder by remember { mutableStateOf("") }
    // Holds the entry whose Download was tapped, so the picker's result callback knows which file
    // to fetch.
    var downloading by remember { mutableStateOf<ManagedFileEntry?>(null) }
    // Keyed on Unit, this runs each time the screen enters composition, so coming back always
    // reloads the root rather than the last folder shown.
    LaunchedEffect(Unit) { vm.load("") }
    val pickUpload = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) {
            // The name is the first row's DISPLAY_NAME; if the query returns nothing, the uri's
            // last path segment; failing that, "upload". The cursor is closed by use.
            val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            } ?: uri.lastPathSegment ?: "upload"
            // Only a stream opener is passed, so the stream is opened whenever the view model
            // calls the lambda, not here.
            vm.upload(name, false) { context.contentResolver.openInputStream(uri) }
        }
    }
    val pickDownload = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri: Uri? ->
        val entry = downloading
        // The remembered entry is cleared before the check, so a cancelled picker (null uri)
        // leaves nothing stale for the next download.
        downloading = null
        if (uri != null && entry != null) vm.download(entry) { context.contentResolver.openOutputStream(uri) }
    }
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The path is shown after a slash, so the root "" reads "Files: /".
        Text("Files: /" + state.path, style = MaterialTheme.typography.titleMedium)
        if (state.isLoading) Text("Loading…")
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        state.message?.let { Text(it) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (state.parentPath != null) Button(onClick = vm::navigateUp) { Text("Up") }
            // Upload, Create and Delete are disabled while the view model is busy; Up, Download
            // and opening an entry are not.
            Button(onClick = { pickUpload.launch(arrayOf("*/*")) }, enabled = !state.isBusy) { Text("Upload") }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(folder, { folder = it }, label = { Text("New folder") }, singleLine = true, modifier = Modifier.weight(1f))
            // The typed text goes to createDirectory as it is, and the field empties at once,
            // without waiting for the result.
            Button(onClick = { vm.createDirectory(folder); folder = "" }, enabled = !state.isBusy) { Text("Create") }
        }
        state.entries.forEach { entry ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Directories get a "▸ " prefix and no size; files get their size in bytes, e.g.
                // "notes.txt (512 B)".
                Text((if (entry.isDir) "▸ " else "") + entry.name + if (entry.isDir) "" else " (" + entry.size + " B)",
                    Modifier.weight(1f).clickable { vm.open(entry) { showFile(context, vm, entry, it) } })
                // Download appears only for files; the picker suggests the entry's own name.
                if (!entry.isDir) TextButton(onClick = { downloading = entry; pickDownload.launch(entry.name) }) { Text("Download") }
                TextButton(onClick = { vm.delete(entry) }, enabled = !state.isBusy) { Text("Delete") }
            }
        }
    }
}
