package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.ui.chat.ChatMessage
import com.m57.hermescontrol.ui.chat.MessageRole
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** An item of the agent's todo list: its text, status ("pending", "in_progress", "completed" ...) and the item it is a subtask of. */
data class TodoItem(val id: String, val content: String, val status: String, val parent: String?)

/** Hash steps of a data class hashCode, as TodoDisplayRow takes them: (result + the field's hash) * multiplier. */
object IntHashes {
    @JvmStatic fun combine(value: Int, result: Int, multiplier: Int): Int = (result + Integer.hashCode(value)) * multiplier
}

object BooleanHashes {
    @JvmStatic fun combine(result: Int, multiplier: Int, value: Boolean): Int = (result + java.lang.Boolean.hashCode(value)) * multiplier
}

/** The sub-agent plan panel: the todos of the session's latest todo tool message, by row. */
data class TodoPlanState(
    val todos: List<TodoItem> = emptyList(),
    val expanded: Set<String> = emptySet(),
    val error: String? = null,
) {
    val rows: List<TodoDisplayRow> get() = TodoPlan.displayRows(todos, expanded)
}

/**
 * The todo list of the agent's plan, as ChatUiUtils reads it (findLatestTodos, parseTodosFromMap):
 * from the most recent todo tool message, its "todos" at the top level or under args, result or
 * parameters; items without a string id are dropped, content falls back to text, status to
 * "pending", a blank parent to none.
 */
object TodoPlan {
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /** Todo items of the most recent todo tool message, or an empty list. */
    @JvmStatic
    fun findLatestTodos(list: List<ChatMessage>): List<TodoItem> {
        for (message in list.asReversed()) {
            if (message.role == MessageRole.TOOL && (message.toolName == "todo" || message.content.contains("\"todos\""))) {
                if (message.content.isBlank()) continue
                val root = try { json.parseToJsonElement(message.content) as? JsonObject } catch (e: Exception) { null } ?: continue
                val todos = root["todos"] as? JsonArray
                    ?: (root["args"] as? JsonObject)?.get("todos") as? JsonArray
                    ?: (root["result"] as? JsonObject)?.get("todos") as? JsonArray
                    ?: (root["parameters"] as? JsonObject)?.get("todos") as? JsonArray
                    ?: continue
                // A list without a usable item is passed over for an older one.
                todos.mapNotNull { item ->
                    val m = item as? JsonObject ?: return@mapNotNull null
                    fun text(key: String) = (m[key] as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull
                    val id = text("id") ?: return@mapNotNull null
                    TodoItem(id, text("content") ?: text("text") ?: "", text("status") ?: "pending", text("parent")?.takeUnless { it.isBlank() })
                }.takeIf { it.isNotEmpty() }?.let { return it }
            }
        }
        return emptyList()
    }

    /**
     * The rows shown: each top-level item (depth 0, or one whose parent is not in the list), and
     * under an expanded one its subtasks (depth 1), with the count of subtasks completed.
     */
    @JvmStatic
    fun displayRows(todos: List<TodoItem>, expanded: Set<String>): List<TodoDisplayRow> {
        val ids = todos.map { it.id }.toSet()
        val rows = ArrayList<TodoDisplayRow>()
        for (todo in todos.filter { it.parent == null || it.parent !in ids }) {
            val children = todos.filter { it.parent == todo.id }
            val open = todo.id in expanded
            rows += TodoDisplayRow(todo, 0, children.isNotEmpty(), open, children.count { it.status == "completed" }, children.size)
            if (open) children.forEach { rows += TodoDisplayRow(it, 1, false, false, 0, 0) }
        }
        return rows
    }
}

/** Reads the session's messages (`api/sessions/{id}/messages`) for the plan; [toggle] opens or closes an item's subtasks. */
class TodoPlanViewModel : ViewModel() {
    private val _state = MutableStateFlow(TodoPlanState())
    val state: StateFlow<TodoPlanState> = _state

    fun refresh(sessionId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // All pages, until a short one: the latest list may lie past the first.
            val messages = ArrayList<ChatMessage>()
            while (true) {
                when (val page = ApiClient.call { getSessionMessages(sessionId, ChatViewModel.PAGE_SIZE, messages.size, "asc", true, null) }) {
                    is ApiSuccess -> {
                        page.data.messages.mapTo(messages) { m ->
                            ChatMessage(id = m.id ?: "", role = if (m.role == "tool") MessageRole.TOOL else MessageRole.ASSISTANT, content = m.content.orEmpty(), toolName = m.toolName)
                        }
                        if (page.data.messages.size < ChatViewModel.PAGE_SIZE) break
                    }
                    is ApiFailure -> return@launch _state.update { it.copy(error = page.error.message) }
                }
            }
            _state.update { it.copy(todos = TodoPlan.findLatestTodos(messages), error = null) }
        }
    }

    fun toggle(id: String) = _state.update { s -> s.copy(expanded = if (id in s.expanded) s.expanded - id else s.expanded + id) }
}
