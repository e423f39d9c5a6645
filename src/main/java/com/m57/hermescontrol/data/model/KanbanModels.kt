/*
 * Models a kanban board API. A board response groups tasks into named columns. A task detail
 * bundles the task with its comments, events, attachments, runs and child tasks. Create, update
 * and bulk bodies write tasks back. A run holds a session id and start and finish times, and a run
 * inspection adds output and events. Every timestamp here is a Double.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// Kanban board models: boards, columns, tasks, runs, comments, attachments and the task bodies.

@Serializable
data class KanbanBoard(
    val id: String,
    val name: String = "",
    val description: String? = null,
    @SerialName("project_id") val projectId: String? = null,
    @SerialName("default_workdir") val defaultWorkdir: String? = null,
)

@Serializable
data class KanbanTask(
    val id: String,
    val title: String = "",
    val body: String? = null,
    val status: String = "todo",
    val priority: Int = 0,
    val assignee: String? = null,
    val parent: String? = null,
    val tags: List<String> = emptyList(),
    val model: String? = null,
    val provider: String? = null,
    @SerialName("reasoning_effort") val reasoningEffort: String? = null,
    @SerialName("created_at") val createdAt: Double? = null,
    @SerialName("updated_at") val updatedAt: Double? = null,
)

@Serializable
data class KanbanColumn(val name: String, val tasks: List<KanbanTask> = emptyList())

@Serializable
data class KanbanBoardResponse(val board: KanbanBoard? = null, val columns: List<KanbanColumn> = emptyList())

@Serializable
data class KanbanBoardsResponse(val boards: List<KanbanBoard> = emptyList())

@Serializable
data class KanbanProfile(val name: String, val model: String? = null, val description: String? = null)

@Serializable
data class KanbanProfilesResponse(val profiles: List<KanbanProfile> = emptyList())

@Serializable
data class KanbanProject(val id: String, val name: String = "", val path: String? = null)

@Serializable
data class KanbanProjectsResponse(val projects: List<KanbanProject> = emptyList(), val tasks: List<KanbanTask> = emptyList())

@Serializable
data class KanbanComment(
    val id: String = "",
    val author: String? = null,
    val body: String = "",
    @SerialName("created_at") val createdAt: Double? = null,
)

/**
 * kind is the only required field. payload keeps whatever JSON value arrives, or null when it is
 * absent.
 */
@Serializable
data class KanbanDetailEvent(
    val kind: String,
    val payload: JsonElement? = null,
    @SerialName("created_at") val createdAt: Double? = null,
)

@Serializable
data class KanbanAttachment(
    val id: String,
    val name: String = "",
    @SerialName("mime_type") val mimeType: String? = null,
    val size: Long = 0L,
    val url: String? = null,
)

@Serializable
data class KanbanRun(
    val id: String,
    val status: String = "",
    @SerialName("session_id") val sessionId: String? = null,
    @SerialName("started_at") val startedAt: Double? = null,
    @SerialName("finished_at") val finishedAt: Double? = null,
    val error: String? = null,
)

@Serializable
data class KanbanRunResponse(val run: KanbanRun? = null)

@Serializable
data class KanbanRunInspection(
    @SerialName("run_id") val runId: String? = null,
    val status: String? = null,
    val output: String? = null,
    val events: List<KanbanDetailEvent> = emptyList(),
    val error: String? = null,
)

/**
 * attachments alone is nullable, so an absent list decodes as null rather than empty. The other
 * lists default to empty.
 */
@Serializable
data class KanbanTaskFull(
    val task: KanbanTask,
    val comments: List<KanbanComment> = emptyList(),
    val events: List<KanbanDetailEvent> = emptyList(),
    val attachments: List<KanbanAttachment>? = null,
    val runs: List<KanbanRun> = emptyList(),
    val children: List<KanbanTask> = emptyList(),
)

/**
 * task is null when the field is absent, so a caller must handle a missing detail.
 */
@Serializable
data class KanbanTaskDetailResponse(val task: KanbanTaskFull? = null)

/**
 * Only title is required. enabled defaults to true and triage to false. tags is nullable while
 * lists defaults to empty.
 */
@Serializable
data class CreateTaskBody(
    val title: String,
    val body: String? = null,
    val parent: String? = null,
    val assignee: String? = null,
    val priority: Int = 0,
    val workspace: String? = null,
    val branch: String? = null,
    val lists: List<String> = emptyList(),
    val triage: Boolean = false,
    val status: String? = null,
    val tags: List<String>? = null,
    val enabled: Boolean = true,
    val model: String? = null,
    @SerialName("project_id") val projectId: String? = null,
    @SerialName("session_id") val sessionId: String? = null,
    val folder: String? = null,
    val provider: String? = null,
)

/**
 * A null model or reasoningEffort cannot itself express a clear, so clearModel and
 * clearReasoningEffort carry that request. Both flags default to false.
 */
@Serializable
data class UpdateTaskBody(
    val status: String? = null,
    val result: String? = null,
    val comment: String? = null,
    val model: String? = null,
    val provider: String? = null,
    @SerialName("clear_model") val clearModel: Boolean = false,
    @SerialName("reasoning_effort") val reasoningEffort: String? = null,
    @SerialName("clear_reasoning_effort") val clearReasoningEffort: Boolean = false,
)

@Serializable
data class UpdateTaskResponse(val task: KanbanTask? = null)

/**
 * The listed ids share one set of optional changes. Each BulkTaskResult pairs an id with ok, which
 * defaults to false, and an optional error text.
 */
@Serializable
data class BulkTasksBody(
    val ids: List<String>,
    val status: String? = null,
    val archived: Boolean? = null,
    val result: String? = null,
    val comment: String? = null,
)

@Serializable
data class BulkTaskResult(val id: String, val ok: Boolean = false, val error: String? = null)

@Serializable
data class BulkTasksResponse(val results: List<BulkTaskResult> = emptyList())

/**
 * log defaults to empty when the field is absent.
 */
@Serializable
data class KanbanWorkerLogResponse(val log: String = "")
