package unnamed

import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.ManagedDirectoryCreate
import com.m57.hermescontrol.data.model.ManagedFileActionResponse
import com.m57.hermescontrol.data.model.ManagedFileDelete
import com.m57.hermescontrol.data.model.ManagedFileEntry
import com.m57.hermescontrol.data.model.ManagedFileRead
import java.io.InputStream
import java.io.OutputStream
import java.net.URLConnection
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import okio.source

/**
 * The managed files browser: lists a directory of the gateway's managed files, opens a directory or
 * reads a file for the screen's viewer, goes up, makes a folder, deletes an entry, uploads a picked
 * file (streamed as a multipart form) and downloads a file to a picked document.
 */
class FileBrowserViewModel(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {
    @JvmField
    val state = MutableStateFlow(BrowserUiState())

    private var loadJob: Job? = null

    /** Lists the directory [path] ("" for the root); a newer listing cancels the one under way. */
    fun load(path: String = state.value.path) {
        state.update { it.copy(isLoading = true, errorMessage = null) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            when (val result = withContext(ioDispatcher) { ApiClient.call { listManagedFiles(path) } }) {
                is ApiSuccess -> state.update {
                    val shown = result.data.path
                    it.copy(isLoading = false, path = shown, parentPath = fileParentOf(shown), entries = result.data.entries)
                }
                is ApiFailure -> state.update { it.copy(isLoading = false, errorMessage = "Failed to load files: " + result.error.message) }
            }
        }
    }

    /** Opens [entry]: a directory is listed; a file is read and handed to [onFile] (the screen shows it in a viewer). */
    fun open(entry: ManagedFileEntry, onFile: (ApiResult<DecodedFile>) -> Unit) {
        if (entry.isDir) load(entry.path) else read(entry, onFile)
    }

    fun navigateUp() {
        state.value.parentPath?.let { load(it) }
    }

    /** Reads [entry] and hands its decoded bytes and type, or the failure, to [onLoaded]. */
    fun read(entry: ManagedFileEntry, onLoaded: (ApiResult<DecodedFile>) -> Unit) {
        state.update { it.copy(isBusy = true) }
        viewModelScope.launch {
            val result = withContext(ioDispatcher) { ApiClient.call { readManagedFile(entry.path) } }
            state.update { it.copy(isBusy = false) }
            onLoaded(
                when (result) {
                    is ApiSuccess -> ApiSuccess(DecodedFile(decodedBytes(result.data), URLConnection.guessContentTypeFromName(entry.name) ?: "application/octet-stream"))
                    is ApiFailure -> result
                },
            )
        }
    }

    /** Makes the folder [name] in the directory shown. */
    fun createDirectory(name: String) {
        val trimmed = name.trim()
        if (trimmed.isEmpty()) {
            showError("Folder name is required")
            return
        }
        run(fileChildOf(state.value.path, trimmed), "Folder created", "Failed to create folder") {
            createManagedDirectory(ManagedDirectoryCreate(it))
        }
    }

    /** Deletes [entry]; a directory goes with everything in it. */
    fun delete(entry: ManagedFileEntry) {
        run(entry.path, "Deleted " + entry.name, "Failed to delete") {
            deleteManagedFile(ManagedFileDelete(it, entry.isDir))
        }
    }

    /** Uploads the picked file [name], read from [open], into the directory shown. */
    fun upload(name: String, overwrite: Boolean, open: () -> InputStream?) {
        state.update { it.copy(isBusy = true) }
        viewModelScope.launch {
            val result = withContext(ioDispatcher) {
                val input = try {
                    open()
                } catch (e: Exception) {
                    null
                } ?: return@withContext ApiFailure(UnexpectedError("Could not read the picked file"))
                val destination = fileChildOf(state.value.path, name)
                val text = "text/plain".toMediaTypeOrNull()
                // The picked file is streamed into the request as it is sent, not read into memory first.
                val body = object : RequestBody() {
                    override fun contentType() = "application/octet-stream".toMediaTypeOrNull()
                    override fun isOneShot() = true
                    override fun writeTo(sink: BufferedSink) {
                        input.source().use { sink.writeAll(it) }
                    }
                }
                val part = MultipartBody.Part.createFormData("file", name, body)
                try {
                    ApiClient.call { uploadManagedFileStream(destination.toRequestBody(text), overwrite.toString().toRequestBody(text), part) }
                } finally {
                    input.close()
                }
            }
            state.update { it.copy(isBusy = false) }
            showResult(this@FileBrowserViewModel, result, "File uploaded", "Failed to upload file")
        }
    }

    /** Reads [entry] and writes it to the picked document opened by [open]. */
    fun download(entry: ManagedFileEntry, open: () -> OutputStream?) {
        state.update { it.copy(isBusy = true) }
        viewModelScope.launch {
            val result = withContext(ioDispatcher) { ApiClient.call { readManagedFile(entry.path) } }
            val outcome = when (result) {
                is ApiFailure -> "Failed to download file: " + result.error.message
                is ApiSuccess -> withContext(ioDispatcher) {
                    val bytes = decodedBytes(result.data)
                    if (bytes == null) {
                        "Could not decode file"
                    } else {
                        try {
                            val out = open() ?: throw IllegalStateException("no document")
                            out.use { it.write(bytes) }
                            null
                        } catch (e: Exception) {
                            "Failed to save file: " + e.message
                        }
                    }
                }
            }
            state.update { it.copy(isBusy = false) }
            if (outcome == null) state.update { it.copy(message = "Saved " + entry.name) } else showError(outcome)
        }
    }

    fun showError(message: String) {
        state.update { it.copy(errorMessage = message) }
    }

    private fun run(path: String, done: String, failed: String, call: suspend ApiService2.(String) -> retrofit2.Response<ManagedFileActionResponse>) {
        state.update { it.copy(isBusy = true) }
        viewModelScope.launch {
            val result = withContext(ioDispatcher) { ApiClient.call { call(path) } }
            state.update { it.copy(isBusy = false) }
            showResult(this@FileBrowserViewModel, result, done, failed)
        }
    }

    companion object {
        /** Shows [done], or [failed] with the error, and lists the directory again after a success. */
        @JvmStatic
        fun showResult(vm: FileBrowserViewModel, result: ApiResult<*>, done: String, failed: String) {
            when (result) {
                is ApiSuccess -> {
                    val answer = result.data as? ManagedFileActionResponse
                    if (answer != null && !answer.ok) {
                        vm.showError(failed + (answer.message?.let { ": $it" } ?: ""))
                    } else {
                        vm.state.update { it.copy(message = done, errorMessage = null) }
                        vm.load()
                    }
                }
                is ApiFailure -> vm.showError(failed + ": " + result.error.message)
            }
        }
    }
}

/** A read file: its [bytes] (null when they can't be decoded) and the [mimeType] a viewer is asked to show. */
class DecodedFile(@JvmField val bytes: ByteArray?, @JvmField val mimeType: String)

/** The bytes of a read file: a binary file travels as base64, text as it is; null when the base64 is bad. */
internal fun decodedBytes(read: ManagedFileRead): ByteArray? =
    if (read.binary) runCatching { Base64.decode(read.content, Base64.DEFAULT) }.getOrNull() else read.content.toByteArray()

/** The parent of the managed path [path]; null at the root (""). */
internal fun fileParentOf(path: String): String? {
    val trimmed = path.trim('/')
    if (trimmed.isEmpty()) return null
    val cut = trimmed.lastIndexOf('/')
    return if (cut < 0) "" else trimmed.substring(0, cut)
}

/** [name] inside the managed directory [dir]. */
internal fun fileChildOf(dir: String, name: String): String {
    val base = dir.trim('/')
    return if (base.isEmpty()) name.trim('/') else base + "/" + name.trim('/')
}
