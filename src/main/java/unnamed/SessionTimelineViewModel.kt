package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.SessionMessagesAroundResponse
import com.m57.hermescontrol.data.model.SessionTimelineEntry
import com.m57.hermescontrol.ui.chat.ChatMessage
import com.m57.hermescontrol.ui.chat.MessageRole
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A session's timeline (its prompts, [entries], in pages) and the messages around the entry jumped
 * to ([messages], the target's id in [targetId]), with whether older and newer ones remain.
 */
data class TimelineState(
    val entries: List<SessionTimelineEntry> = emptyList(),
    val hasMore: Boolean = false,
    val nextCursor: String? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val messages: List<ChatMessage> = emptyList(),
    val pageIndex: Int? = null,
    val hasOlder: Boolean = false,
    val hasNewer: Boolean = false,
    val loadingTargetId: String? = null,
    val jumpTargetIndex: Int? = null,
    val targetId: String? = null,
)

/**
 * The timeline of the chat's session and the jump to one of its messages, as SessionTimelineLoader
 * and LoadMessagesAroundCoroutine (hung on the unjoined SessionMessagesViewModel) take them:
 * `api/sessions/{id}/timeline` and `api/sessions/{id}/messages/around`. A reply to a request that
 * a newer one replaced is dropped.
 */
class SessionTimelineViewModel : ViewModel() {
    @JvmField val timelineState = MutableStateFlow(TimelineState())
    val state: StateFlow<TimelineState> = timelineState

    @JvmField var timelineRequestCounter = 0
    @JvmField var activeTimelineRequest = 0
    @JvmField var timelineJob: Job? = null
    private var sessionId: String? = null

    /** Loads the first page of [sessionId]'s timeline ([replace]) or the next one after [TimelineState.nextCursor]. */
    fun loadTimeline(sessionId: String, replace: Boolean, limit: Int = PAGE) {
        if (this.sessionId != sessionId) {
            timelineJob?.cancel()
            activeTimelineRequest = ++timelineRequestCounter
            timelineState.value = TimelineState()
        }
        this.sessionId = sessionId
        val after = if (replace) 0 else timelineState.value.nextCursor?.toIntOrNull() ?: 0
        timelineState.update { it.copy(isLoading = true) }
        viewModelScope.launch(Dispatchers.IO) {
            val isCurrent = { this@SessionTimelineViewModel.sessionId == sessionId }
            try {
                when (val d = ApiClient.call { getSessionTimeline(sessionId, null, limit, after) }) {
                    is ApiFailure -> if (isCurrent()) timelineState.update { it.copy(errorMessage = "Failed to load timeline: ${d.error.message}") }
                    is ApiSuccess -> if (isCurrent()) timelineState.update { state ->
                        val nextCursor = d.data.pagination?.next_cursor
                        // Fetched entries go first and distinctBy keeps the first copy of each row_id, so fetched rows win.
                        val merged = (if (replace) d.data.entries else d.data.entries + state.entries).distinctBy { it.row_id }
                        // hasMore stays false when next_cursor is null, even if the server reports has_more.
                        state.copy(entries = merged.sortedBy { it.row_id }, hasMore = d.data.pagination?.has_more == true && nextCursor != null, nextCursor = nextCursor, errorMessage = null)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (isCurrent()) timelineState.update { it.copy(errorMessage = "Failed to load timeline: ${e.message}") }
            } finally {
                if (isCurrent()) timelineState.update { it.copy(isLoading = false) }
            }
        }
    }

    /** Jumps to the message of timeline row [rowId]: loads the messages around it. */
    fun jumpToTimelineEntry(rowId: Int) {
        // A row of zero or less, or no session, does nothing.
        if (rowId <= 0) return
        val sessionId = sessionId ?: return
        val nextVersion = timelineRequestCounter + 1
        timelineRequestCounter = nextVersion
        activeTimelineRequest = nextVersion
        timelineJob?.cancel()
        val activeId = "rest-$sessionId-$rowId"
        timelineState.update { it.copy(jumpTargetIndex = rowId, loadingTargetId = activeId) }
        val stopper = { activeTimelineRequest == nextVersion }
        timelineJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                when (val result = ApiClient.call { getSessionMessagesAround(sessionId, rowId, null, AROUND) }) {
                    is ApiSuccess -> {
                        if (!stopper()) return@launch
                        val response = result.data
                        // Oversized pages are refused before conversion, leaving the current messages in place.
                        if (response.messages.size > 120) {
                            timelineState.update { it.copy(errorMessage = "History response exceeded the page limit.") }
                            return@launch
                        }
                        val messages = toChatMessages(sessionId, response)
                        // The page must contain the message jumped to.
                        if (messages.none { it.id == activeId }) {
                            timelineState.update { it.copy(errorMessage = "The selected prompt is no longer available.") }
                            return@launch
                        }
                        timelineState.update {
                            it.copy(errorMessage = null, messages = messages, pageIndex = rowId, targetId = activeId, hasOlder = response.pagination?.has_older == true, hasNewer = response.pagination?.has_newer == true)
                        }
                    }
                    is ApiFailure -> timelineState.update { s -> if (stopper()) s.copy(errorMessage = "Failed to load message: ${result.error.message}") else s }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (stopper()) timelineState.update { it.copy(errorMessage = "Failed to load message: ${e.message}") }
            } finally {
                // Cleared only for the current request, so a newer load keeps its own target marker.
                if (stopper()) timelineState.update { it.copy(loadingTargetId = null) }
            }
        }
    }

    companion object {
        const val PAGE = 50
        const val AROUND = 40

        /** The page's messages with the ids of history copies, "rest-{session}-{row_id}". */
        @JvmStatic
        fun toChatMessages(sessionId: String, response: SessionMessagesAroundResponse): List<ChatMessage> = response.messages.map { m ->
            ChatMessage(
                id = m.rowId?.let { "rest-$sessionId-$it" } ?: m.id ?: "rest-$sessionId",
                role = when (m.role) { "user" -> MessageRole.USER; "tool" -> MessageRole.TOOL; "system" -> MessageRole.SYSTEM; else -> MessageRole.ASSISTANT },
                content = m.content.orEmpty(),
                timestamp = m.timestamp?.let { (it * 1000).toLong() } ?: System.currentTimeMillis(),
                toolName = m.toolName,
            )
        }
    }
}
