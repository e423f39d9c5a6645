package unnamed

import com.m57.hermescontrol.data.model.AttachmentUploadResponse
import com.m57.hermescontrol.data.model.UpdateTaskBody
import com.m57.hermescontrol.data.model.UpdateTaskResponse
import retrofit2.Response

/**
 * The kanban calls that [RetryingApiCall] retries: a task update and an attachment upload, each
 * answered as a Retrofit [Response] so that the status code decides about a retry.
 */
interface KanbanApi {
    suspend fun updateTask(boardId: String, taskId: String, body: UpdateTaskBody): Response<UpdateTaskResponse>

    suspend fun uploadAttachment(boardId: String, taskId: String, body: AttachmentUploadBody): Response<AttachmentUploadResponse>
}
