package unnamed

import com.m57.hermescontrol.data.model.BulkTasksBody
import com.m57.hermescontrol.data.model.BulkTasksResponse
import com.m57.hermescontrol.data.model.CreateTaskBody
import com.m57.hermescontrol.data.model.KanbanAttachment
import com.m57.hermescontrol.data.model.KanbanBoardResponse
import com.m57.hermescontrol.data.model.KanbanBoardsResponse
import com.m57.hermescontrol.data.model.KanbanTaskFull
import com.m57.hermescontrol.data.model.UpdateTaskBody
import com.m57.hermescontrol.data.model.UpdateTaskResponse
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/** Where a downloaded kanban attachment is saved: [attachment] as a file of its name in [directory]. */
data class AttachmentTarget(val attachment: KanbanAttachment, val directory: File)

/**
 * The kanban plugin's calls for the board and task-detail view models, run on [ioContext] by their
 * callers: reads through [ApiClient.kanbanCall], task updates and uploads through [RetryingApiCall].
 */
class KanbanActionDispatcher(
    @JvmField val ioContext: CoroutineContext = Dispatchers.IO,
    private val api: () -> KanbanApi = { ApiClient.kanbanApi() },
) {
    /** Edits not yet confirmed by the gateway, by task id; [RetryingApiCall] drops one on success. */
    private val pendingEdits: MutableMap<String, Any?> = java.util.Collections.synchronizedMap(HashMap())
    private val retrying = RetryingApiCall(api, pendingEdits)

    suspend fun boards(): ApiResult<KanbanBoardsResponse> = ApiClient.kanbanCall { boards() }

    suspend fun board(boardId: String): ApiResult<KanbanBoardResponse> = ApiClient.kanbanCall { board(boardId) }

    suspend fun createTask(boardId: String, body: CreateTaskBody): ApiResult<UpdateTaskResponse> =
        ApiClient.kanbanCall { createTask(boardId, body) }

    @Suppress("UNCHECKED_CAST")
    suspend fun updateTask(boardId: String, taskId: String, body: UpdateTaskBody): ApiResult<UpdateTaskResponse> {
        pendingEdits[taskId] = body
        return retrying.updateTask(taskId, boardId, body) as ApiResult<UpdateTaskResponse>
    }

    suspend fun bulkTasks(boardId: String, body: BulkTasksBody): ApiResult<BulkTasksResponse> =
        ApiClient.kanbanCall { bulkTasks(boardId, body) }

    suspend fun deleteTask(boardId: String, taskId: String): ApiResult<Unit> =
        ApiClient.kanbanCall { deleteTask(boardId, taskId) }

    @Suppress("UNCHECKED_CAST")
    suspend fun uploadAttachment(boardId: String, taskId: String, body: AttachmentUploadBody): ApiResult<*> =
        retrying.uploadAttachment(boardId, taskId, body) as ApiResult<*>

    /** The task with its comments, events, attachments and runs; [cursor] and [filter] page its events. */
    suspend fun taskDetail(boardId: String, taskId: String, cursor: String?, filter: String?): ApiResult<KanbanTaskFull> =
        when (val result = ApiClient.kanbanCall { taskDetail(boardId, taskId, cursor, filter) }) {
            is ApiSuccess -> result.data.task?.let { ApiSuccess(it) } ?: ApiFailure(UnexpectedError("No task $taskId in the answer"))
            is ApiFailure -> result
        }

    /** The worker's log of the task, as text. */
    suspend fun workerLog(boardId: String?, taskId: String): ApiResult<String> =
        when (val result = ApiClient.kanbanCall { workerLog(taskId, boardId) }) {
            is ApiSuccess -> ApiSuccess(result.data.log)
            is ApiFailure -> result
        }

    /** Saves the attachment of [target] into its directory: the saved file's path; a failed write throws. */
    suspend fun downloadAttachment(boardId: String, taskId: String, target: AttachmentTarget): ApiResult<String> {
        val result = ApiClient.kanbanCall { downloadAttachment(boardId, taskId, target.attachment.id) }
        if (result !is ApiSuccess) return result as ApiFailure
        val file = File(target.directory, File(target.attachment.name.ifBlank { target.attachment.id }).name)
        target.directory.mkdirs()
        result.data.use { body -> file.outputStream().use { body.byteStream().copyTo(it) } }
        return ApiSuccess(file.absolutePath)
    }
}
