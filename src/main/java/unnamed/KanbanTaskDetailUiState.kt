package unnamed

import com.m57.hermescontrol.data.model.KanbanTaskFull

/**
 * The kanban task detail's state: the task with its comments, events, attachments and runs, the
 * worker's log, the search over it, and the path of the last attachment saved.
 */
data class KanbanTaskDetailUiState(
    val loading: Boolean = false,
    val detail: KanbanTaskFull? = null,
    val workerLog: String? = null,
    val search: String = "",
    val detailCursor: String? = null,
    val detailFilter: String? = null,
    val pendingAction: String? = null,
    val downloading: Boolean = false,
    val uploadingAttachment: Boolean = false,
    val updatingModel: Boolean = false,
    val downloadedPath: String? = null,
    val message: String? = null,
    val error: String? = null,
)
