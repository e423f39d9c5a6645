/*
 * Holds the state of a task detail screen and fills it from KanbanActionDispatcher calls run on
 * its ioContext. loadTask sets the current task and session, starts detail and worker-log fetches
 * and opens a log stream. Each later response is applied only if it still matches the current task
 * and session, and for details the request counter too. While a fetched task is running, a loop
 * re-reads its detail every three seconds. Uploads, downloads and model changes report through the
 * message field.
 */
package unnamed

import android.content.res.Resources
import com.m57.hermescontrol.data.model.UpdateTaskBody
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import online.turkservis.aiturk.mobil.R

class TaskDetailViewModel : ViewModel() {

    private val dispatcher = KanbanActionDispatcher()
    private val logStreamFactory: () -> KanbanLogStream = { KanbanLogStream() }
    private val logPollingEnabled = true

    private val state = MutableStateFlow(KanbanTaskDetailUiState())
    val uiState: StateFlow<KanbanTaskDetailUiState> = state.asStateFlow()

    private var logStream: KanbanLogStream? = null
    private var lastTaskId: String? = null
    private var sessionId: String? = null
    private var taskId: String? = null
    /**
     * Bumped by each loadTask. Fetches compare their snapshot with it, so responses and the
     * loading flag from an older load are ignored.
     */
    private var refreshCounter = 0
    private var attachmentJob: Job? = null
    private var refreshJob: Job? = null
    private var logJob: Job? = null

    /**
     * Stops the refresh loop, the polling log job and any attachment job, and closes the log
     * stream when the ViewModel is destroyed.
     */
    override fun onCleared() {
        cancelRefresh()
        logJob?.cancel()
        attachmentJob?.cancel()
        logStream?.close()
    }

    fun resetState() {
        state.update { it.copy(error = null, message = null) }
    }

    fun loadTask(taskId: String, sessionId: String) {
        val requestId = ++refreshCounter
        attachmentJob?.cancel()
        cancelRefresh()
        logJob?.cancel()
        val sameTask = this.taskId == taskId
        // Cursor and filter survive only when both task and session are unchanged, so reloading
        // the same task keeps its paging.
        if (!sameTask || this.sessionId != sessionId) {
            state.update { it.copy(error = null, message = null, detailCursor = null, detailFilter = null) }
        }
        this.sessionId = sessionId
        this.taskId = taskId
        // Old detail and log are cleared so a previous task is never shown while the new one
        // loads.
        state.update {
            it.copy(
                loading = true,
                detail = null,
                workerLog = null,
                pendingAction = null,
                downloadedPath = null,
            )
        }
        viewModelScope.launch { fetchWorkerLog(taskId, sessionId) }
        val detailJob = viewModelScope.launch { fetchTaskDetail(taskId, sessionId) }
        // The stream is reopened only when the task changes. The same instance is reused and
        // closed before each reopen.
        if (lastTaskId != taskId) {
            logStream?.close()
            lastTaskId = taskId
            val stream = logStream ?: logStreamFactory().also { logStream = it }
            stream.open(
                scope = viewModelScope,
                taskId = taskId,
                onLines = { log ->
                    if (this.taskId == taskId) {
                        state.update { it.copy(workerLog = log) }
                    }
                },
                onError = {},
            )
        }
        if (logPollingEnabled) {
            logJob = viewModelScope.launch { fetchWorkerLog(taskId, sessionId) }
        }
        // Waits for the detail fetch above; it clears loading only if no newer
        // loadTask ran meanwhile.
        viewModelScope.launch {
            detailJob.join()
            if (requestId == refreshCounter) {
                state.update { it.copy(loading = false) }
            }
        }
    }

    /**
     * Unlike loadTask, this cancels nothing and leaves loading alone. A stale response is still
     * dropped inside fetchTaskDetail.
     */
    fun refreshTaskDetail(taskId: String, sessionId: String) {
        viewModelScope.launch {
            fetchTaskDetail(taskId, sessionId)
        }
    }

    fun setSearchQuery(value: String) {
        state.update { it.copy(search = value) }
    }

    fun cancelRefresh() {
        refreshJob?.cancel()
        refreshJob = null
    }

    fun downloadAttachment(workspace: String, taskId: String, target: AttachmentTarget, resources: Resources) {
        // The flag is set before launching so progress shows at once. Each completed path below
        // clears it.
        state.update { it.copy(downloading = true) }
        viewModelScope.launch {
            // The gateway's error is shown as it is; a failed write gets the attachment error.
            val saved = try {
                withContext(dispatcher.ioContext) {
                    dispatcher.downloadAttachment(workspace, taskId, target)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A null exception message is shown as Unknown error.
                state.update { it.copy(downloading = false, message = resources.getString(R.string.kanban_attachment_error, e.message ?: "Unknown error")) }
                return@launch
            }
            when (saved) {
                is ApiSuccess -> state.update { it.copy(downloading = false, downloadedPath = saved.data) }
                is ApiFailure -> state.update { it.copy(downloading = false, message = saved.error.message) }
            }
        }
    }

    /** Uploads [body] to the task; its attachments are read again while the same task is shown. */
    fun uploadAttachment(boardId: String, taskId: String, body: AttachmentUploadBody) {
        state.update { it.copy(uploadingAttachment = true) }
        viewModelScope.launch {
            when (val result = withContext(dispatcher.ioContext) { dispatcher.uploadAttachment(boardId, taskId, body) }) {
                is ApiSuccess<*> -> {
                    state.update { it.copy(message = "Attachment uploaded", uploadingAttachment = false) }
                    // The detail is re-read only if the board id equals the current session id and
                    // the same task is still shown.
                    if (this@TaskDetailViewModel.sessionId == boardId && this@TaskDetailViewModel.taskId == taskId) fetchTaskDetail(taskId, boardId)
                }
                is ApiFailure -> state.update { it.copy(message = "Failed to upload: " + result.error.message, uploadingAttachment = false) }
            }
        }
    }

    /**
     * Sets the task's model override from [form]: a blank model clears it and drops the provider, a
     * blank reasoning clears the effort; the task is read again afterwards.
     */
    fun updateModel(boardId: String, taskId: String, form: ModelOverrideForm) {
        // Example: model " m1 ", provider "p", reasoning "" sends model m1, provider p, clearModel
        // false, reasoningEffort null and clearReasoningEffort true. A blank model instead sends
        // provider null and clearModel true.
        val model = form.model.trim()
        val provider = form.provider.trim()
        val reasoning = form.reasoning.trim()
        val body = UpdateTaskBody(
            model = if (model.isEmpty()) null else model,
            provider = if (model.isNotEmpty() && provider.isNotEmpty()) provider else null,
            clearModel = model.isEmpty(),
            reasoningEffort = if (reasoning.isEmpty()) null else reasoning,
            clearReasoningEffort = reasoning.isEmpty(),
        )
        state.update { it.copy(updatingModel = true) }
        viewModelScope.launch {
            when (val result = withContext(dispatcher.ioContext) { dispatcher.updateTask(boardId, taskId, body) }) {
                is ApiSuccess -> {
                    state.update { it.copy(message = "Model override updated", updatingModel = false) }
                    // Refetched even if another task is now shown; fetchTaskDetail then discards
                    // the response.
                    fetchTaskDetail(taskId, boardId)
                }
                is ApiFailure -> state.update { it.copy(message = "Failed to update model: " + result.error.message, updatingModel = false) }
            }
        }
    }

    /** Shows [text] as the screen's message. */
    fun showMessage(text: String?) {
        state.update { it.copy(message = text) }
    }

    private suspend fun fetchTaskDetail(taskId: String, sessionId: String) {
        // Taken before the network call, so a loadTask that runs during the call makes it differ.
        val requestId = refreshCounter
        val cursor = state.value.detailCursor
        val filter = state.value.detailFilter
        val result = withContext(dispatcher.ioContext) {
            dispatcher.taskDetail(sessionId, taskId, cursor, filter)
        }
        // Responses for a task or session that is no longer shown are dropped.
        if (requestId == refreshCounter && sessionId == this.sessionId && taskId == this.taskId && result is ApiSuccess) {
            val fetched = result.data
            state.update {
                // A response without attachments keeps the ones already shown.
                it.copy(detail = fetched.copy(attachments = fetched.attachments ?: it.detail?.attachments))
            }
            // Any status other than running, compared ignoring case, stops the polling loop.
            if (!fetched.task.status.equals("running", ignoreCase = true)) {
                cancelRefresh()
            } else if (refreshJob == null) {
                refreshJob?.cancel()
                refreshJob = viewModelScope.launch {
                    while (isActive) {
                        delay(3000L)
                        fetchTaskDetail(taskId, sessionId)
                    }
                }
            }
        }
    }

    private suspend fun fetchWorkerLog(taskId: String, sessionId: String) {
        // Failures are ignored and the current log stays. A success is applied only if task and
        // session are still current.
        when (val result = withContext(dispatcher.ioContext) { dispatcher.workerLog(sessionId, taskId) }) {
            is ApiSuccess -> if (this.taskId == taskId && this.sessionId == sessionId) state.update { it.copy(workerLog = result.data) }
            is ApiFailure -> Unit
        }
    }
}
