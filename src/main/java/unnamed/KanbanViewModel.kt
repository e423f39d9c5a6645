package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.BulkTasksBody
import com.m57.hermescontrol.data.model.CreateTaskBody
import com.m57.hermescontrol.data.model.KanbanColumn
import com.m57.hermescontrol.data.model.KanbanTask
import com.m57.hermescontrol.data.model.UpdateTaskBody
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The kanban boards: loads the boards and the selected board's columns, moves a task to another
 * column (back to its old one when the gateway refuses, a 409 naming the parents that block it),
 * moves tasks in bulk, creates tasks and comments on them.
 */
class KanbanViewModel(
    @JvmField val repository: KanbanActionDispatcher = KanbanActionDispatcher(),
) : ViewModel() {
    @JvmField
    val state = MutableStateFlow(KanbanUiState())
    val uiState: StateFlow<KanbanUiState> = state.asStateFlow()

    /** The slug of the board shown; results for another board are dropped. */
    @Volatile
    var selectedBoardId: String? = null
        private set

    private var boardJob: Job? = null

    /** The selected board's live events: each one reloads the board. */
    @JvmField
    val events = KanbanEventPoller()

    fun showMessage(message: String?) {
        state.update { it.copy(message = message) }
    }

    fun clearMessage() = showMessage(null)

    /** Loads the boards and shows the first when none is selected yet. */
    fun loadBoards() {
        state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val result = withContext(repository.ioContext) { repository.boards() }) {
                is ApiSuccess -> {
                    val boards = result.data.boards
                    state.update { it.copy(loading = false, boards = boards) }
                    if (selectedBoardId == null) boards.firstOrNull()?.let { selectBoard(it.id) }
                }
                is ApiFailure -> state.update { it.copy(loading = false, error = result.error.message) }
            }
        }
    }

    /** Shows the board [slug]; a slug [SlugValidator] refuses is not sent. */
    fun selectBoard(slug: String) {
        if (!SlugValidator.isValidSlug(slug)) {
            showMessage("Invalid board slug: $slug")
            return
        }
        selectedBoardId = slug
        state.update { it.copy(board = it.boards.firstOrNull { b -> b.id == slug }, columns = emptyList(), tasks = emptyList()) }
        refreshBoard()
        events.open(viewModelScope, slug, onEvent = { if (slug == selectedBoardId) refreshBoard() }, onClose = {})
    }

    /** Reloads the selected board's columns and tasks. */
    fun refreshBoard() {
        val slug = selectedBoardId ?: return
        boardJob?.cancel()
        boardJob = viewModelScope.launch {
            val result = withContext(repository.ioContext) { repository.board(slug) }
            if (slug != selectedBoardId) return@launch
            when (result) {
                is ApiSuccess -> state.update {
                    val columns = result.data.columns
                    it.copy(
                        board = result.data.board ?: it.board,
                        columns = columns,
                        tasks = columns.flatMap(KanbanColumn::tasks),
                        error = null,
                    )
                }
                is ApiFailure -> state.update { it.copy(error = result.error.message) }
            }
        }
    }

    /**
     * Moves [task] to the column [status] at once; with [attachText] a non-blank [text] goes along
     * as comment and result. When the gateway refuses, the task goes back to its old column.
     */
    fun moveTask(task: KanbanTask, status: String, text: String? = null, attachText: Boolean = false): Job? {
        val board = state.value.board ?: return null
        val previousStatus = task.status
        state.update { it.copy(movingTaskIds = it.movingTaskIds + task.id, blockedParents = null).placed(task.id, status, null) }
        val note = if (attachText && text != null && text.isNotBlank()) text else null
        val body = UpdateTaskBody(status, result = note, comment = note)
        return viewModelScope.launch {
            when (val result = withContext(repository.ioContext) { repository.updateTask(board.id, task.id, body) }) {
                is ApiSuccess -> {
                    val updated = result.data.task
                    state.update { it.copy(movingTaskIds = it.movingTaskIds - task.id).placed(task.id, updated?.status ?: status, updated) }
                    refreshBoard()
                }
                is ApiFailure -> {
                    val blocked = blockedParents(result.error)
                    val message = if (blocked != null) {
                        "Move blocked by parents " + blocked.ids.joinToString() + " (" + blocked.statuses.joinToString() + "): " + result.error.message
                    } else {
                        "Move failed: " + result.error.message
                    }
                    state.update {
                        it.copy(movingTaskIds = it.movingTaskIds - task.id, blockedParents = blocked, message = message)
                            .placed(task.id, previousStatus, null)
                    }
                }
            }
        }
    }

    /** Moves [taskIds] to [status]; [onFinished] gets the ids that did not move. */
    fun moveTasks(taskIds: List<String>, status: String, note: String? = null, onFinished: (Set<String>) -> Unit = {}): Job? =
        bulk(taskIds, BulkTasksBody(taskIds, status, result = note, comment = note), "Moved", " to $status", "move", onFinished)

    /** Archives [taskIds]; [onFinished] gets the ids that were not archived, to keep them selected. */
    fun archiveTasks(taskIds: List<String>, onFinished: (Set<String>) -> Unit = {}): Job? =
        bulk(taskIds, BulkTasksBody(ids = taskIds, archived = true), "Archived", "", "archive", onFinished)

    /** Sends [body] for [taskIds]; the message counts the tasks [done] ("Moved") and those that failed ([verb] "move"). */
    private fun bulk(taskIds: List<String>, body: BulkTasksBody, done: String, suffix: String, verb: String, onFinished: (Set<String>) -> Unit): Job? {
        val board = state.value.board ?: return null
        state.update { it.copy(busy = true) }
        return viewModelScope.launch {
            when (val result = withContext(repository.ioContext) { repository.bulkTasks(board.id, body) }) {
                is ApiSuccess -> {
                    val results = result.data.results
                    val changed = results.filter { it.ok }.map { it.id }.toSet()
                    val failed = results.filter { !it.ok }.map { it.id }.toSet()
                    val error = results.firstOrNull { !it.ok }?.error
                    val message = when {
                        failed.isEmpty() -> "$done ${changed.size} tasks$suffix"
                        changed.isEmpty() -> "Failed to $verb tasks: " + (error ?: "unknown error")
                        else -> "$done ${changed.size} tasks, ${failed.size} failed: " + (error ?: "")
                    }
                    state.update { it.copy(busy = false, message = message) }
                    refreshBoard()
                    onFinished(failed)
                }
                is ApiFailure -> {
                    state.update { it.copy(busy = false, message = "Bulk $verb failed: " + result.error.message) }
                    onFinished(taskIds.toSet())
                }
            }
        }
    }

    /** Creates a task on the selected board from [body]. */
    fun createTask(body: CreateTaskBody): Job? {
        val board = state.value.board ?: return null
        return viewModelScope.launch {
            when (val result = withContext(repository.ioContext) { repository.createTask(board.id, body) }) {
                is ApiSuccess -> refreshBoard()
                is ApiFailure -> showMessage("Failed to create task: " + result.error.message)
            }
        }
    }

    /** Comments [text] on the task [taskId] of the selected board. */
    fun addComment(taskId: String, text: String): Job? {
        val board = state.value.board ?: return null
        if (text.isBlank()) return null
        return viewModelScope.launch {
            when (val result = withContext(repository.ioContext) { repository.updateTask(board.id, taskId, UpdateTaskBody(comment = text.trim())) }) {
                is ApiSuccess -> showMessage("Comment added")
                is ApiFailure -> showMessage("Failed to comment: " + result.error.message)
            }
        }
    }

    /** Deletes the task [taskId] of the selected board; [onDeleted] runs once the gateway has deleted it. */
    fun deleteTask(taskId: String, onDeleted: () -> Unit = {}): Job? {
        val board = state.value.board ?: return null
        return viewModelScope.launch {
            when (val result = withContext(repository.ioContext) { repository.deleteTask(board.id, taskId) }) {
                is ApiSuccess -> {
                    showMessage("Task deleted")
                    onDeleted()
                }
                is ApiFailure -> showMessage("Failed to delete task: " + result.error.message)
            }
        }
    }

    override fun onCleared() {
        events.close()
    }

    /** The state with task [taskId] in the column of [status] (as [replacement] when given). */
    private fun KanbanUiState.placed(taskId: String, status: String, replacement: KanbanTask?): KanbanUiState {
        val tasks = tasks.map { if (it.id == taskId) replacement ?: it.copy(status = status) else it }
        val moved = tasks.firstOrNull { it.id == taskId }
        val columns = columns.map { column ->
            val kept = column.tasks.filter { it.id != taskId }
            column.copy(tasks = if (moved != null && column.name.equals(status, ignoreCase = true)) kept + moved else kept)
        }
        return copy(tasks = tasks, columns = columns)
    }

    companion object {
        private val BLOCKED_BY = Regex("\\(([^(),\\s]+), status=([^()]*)\\)")
        private val UNSATISFIED = Regex("([^,;()\\s]+) \\(([^()]*)\\)")

        /** The parents a 409 answer lists as not done, or null when it names none. */
        @JvmStatic
        fun blockedParents(error: ApiError): BlockedParents? {
            if (error !is HttpError || error.code != 409) return null
            val body = error.message
            val (input, pattern) = when {
                body.contains("blocked by parent(s) not done") -> body.substringAfter("blocked by parent(s) not done") to BLOCKED_BY
                body.contains("unsatisfied parent dependencies:") ->
                    body.substringAfter("unsatisfied parent dependencies:").substringBefore(';') to UNSATISFIED
                else -> return null
            }
            val pairs = pattern.findAll(input).map { it.groupValues[1] to it.groupValues[2] }.toList()
            if (pairs.isEmpty()) return null
            return BlockedParents(pairs.map { it.first }, pairs.map { it.second })
        }
    }
}
