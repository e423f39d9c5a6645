package unnamed

import com.m57.hermescontrol.data.model.KanbanBoard
import com.m57.hermescontrol.data.model.KanbanColumn
import com.m57.hermescontrol.data.model.KanbanTask

/** The unfinished parent tasks that block a move, by id, with their statuses in the same order. */
data class BlockedParents(val ids: List<String>, val statuses: List<String>)

/**
 * The kanban screen's state: the boards, the selected [board] with its [columns] (a column per
 * status) and all its [tasks], the tasks being moved, and the last [message] for the user.
 */
data class KanbanUiState(
    val loading: Boolean = false,
    val busy: Boolean = false,
    val boards: List<KanbanBoard> = emptyList(),
    val board: KanbanBoard? = null,
    val columns: List<KanbanColumn> = emptyList(),
    val tasks: List<KanbanTask> = emptyList(),
    val movingTaskIds: Set<String> = emptySet(),
    val blockedParents: BlockedParents? = null,
    val message: String? = null,
    val error: String? = null,
)
