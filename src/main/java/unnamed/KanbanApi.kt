/*
 * Retrofit routes for kanban boards, tasks, worker logs and attachments, each a suspend call
 * returning the raw Response so that callers read the status and body themselves. Every route
 * except the worker log puts the board slug in the path, and task routes add the task id.
 * KanbanActionDispatcher wraps these calls into ApiResult values.
 */
package unnamed

import com.m57.hermescontrol.data.model.AttachmentUploadResponse
import com.m57.hermescontrol.data.model.BulkTasksBody
import com.m57.hermescontrol.data.model.BulkTasksResponse
import com.m57.hermescontrol.data.model.CreateTaskBody
import com.m57.hermescontrol.data.model.KanbanBoardResponse
import com.m57.hermescontrol.data.model.KanbanBoardsResponse
import com.m57.hermescontrol.data.model.KanbanTaskDetailResponse
import com.m57.hermescontrol.data.model.KanbanWorkerLogResponse
import com.m57.hermescontrol.data.model.UpdateTaskBody
import com.m57.hermescontrol.data.model.UpdateTaskResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * The kanban plugin's REST routes (`api/plugins/kanban/…`, a board named by its slug). [RetryingApiCall] retries a task update
 * and an attachment upload, each answered as a Retrofit [Response] so that the status code decides
 * about a retry.
 */
interface KanbanApi {
    /**
     * Uses the same path as taskDetail and deleteTask; only the HTTP verb decides whether the task
     * is read, changed or deleted.
     */
    @PATCH("api/plugins/kanban/boards/{board}/tasks/{task_id}")
    suspend fun updateTask(@Path("board") boardId: String, @Path("task_id") taskId: String, @Body body: UpdateTaskBody): Response<UpdateTaskResponse>

    @POST("api/plugins/kanban/boards/{board}/tasks/{task_id}/attachments")
    suspend fun uploadAttachment(@Path("board") boardId: String, @Path("task_id") taskId: String, @Body body: AttachmentUploadBody): Response<AttachmentUploadResponse>

    @GET("api/plugins/kanban/boards")
    suspend fun boards(): Response<KanbanBoardsResponse>

    @GET("api/plugins/kanban/boards/{board}")
    suspend fun board(@Path("board") boardId: String): Response<KanbanBoardResponse>

    @POST("api/plugins/kanban/boards/{board}/tasks")
    suspend fun createTask(@Path("board") boardId: String, @Body body: CreateTaskBody): Response<UpdateTaskResponse>

    /**
     * A single request for many tasks; the board screen splits the per-task results into changed
     * and failed ids.
     */
    @POST("api/plugins/kanban/boards/{board}/tasks/bulk")
    suspend fun bulkTasks(@Path("board") boardId: String, @Body body: BulkTasksBody): Response<BulkTasksResponse>

    @DELETE("api/plugins/kanban/boards/{board}/tasks/{task_id}")
    suspend fun deleteTask(@Path("board") boardId: String, @Path("task_id") taskId: String): Response<Unit>

    /**
     * Retrofit leaves a null cursor or filter out of the query string, so passing both as null
     * asks for the first page.
     */
    @GET("api/plugins/kanban/boards/{board}/tasks/{task_id}")
    suspend fun taskDetail(
        @Path("board") boardId: String,
        @Path("task_id") taskId: String,
        @Query("cursor") cursor: String?,
        @Query("filter") filter: String?,
    ): Response<KanbanTaskDetailResponse>

    /** A task's worker log; task ids are unique across boards, [boardId] only checks the task is on it. */
    @GET("api/plugins/kanban/tasks/{task_id}/log")
    suspend fun workerLog(@Path("task_id") taskId: String, @Query("board") boardId: String?): Response<KanbanWorkerLogResponse>

    @Streaming
    @GET("api/plugins/kanban/boards/{board}/tasks/{task_id}/attachments/{attachment_id}")
    suspend fun downloadAttachment(
        @Path("board") boardId: String,
        @Path("task_id") taskId: String,
        @Path("attachment_id") attachmentId: String,
    ): Response<ResponseBody>
}
