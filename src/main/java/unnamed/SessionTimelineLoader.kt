/*
 * Feeds a session's timeline into SessionMessagesViewModel's commandCatalogFlow. loadFromSession
 * fetches a page, then merges or replaces entries and sets the paging fields or an error message.
 * isCurrent is checked after the fetch, inside each state update and before loading is cleared, so
 * a superseded load leaves the state alone. refreshScroll is independent and reads only its
 * arguments and host.
 */
package unnamed

import com.m57.hermescontrol.data.model.SessionTimelineEntry
import com.m57.hermescontrol.data.model.SessionTimelineResponse
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Loads a session's timeline into the view model state, and scrolls a timeline
 * to a position proportional to an offset within a text.
 */
internal class SessionTimelineLoader {

    suspend fun loadFromSession(
        viewModel: SessionMessagesViewModel,
        isCurrent: () -> Boolean,
        sessionId: String,
        query: String,
        limit: Int,
        replace: Boolean,
    ) {
        try {
            val d = withContext(viewModel.scope, FetchTimelineCall(sessionId, query, limit, null))
            // A result that arrives after the caller is no longer current is dropped
            if (!isCurrent()) return
            when (d) {
                is TimelineFailure -> viewModel.commandCatalogFlow.update { state ->
                    if (isCurrent()) {
                        state.copy(errorMessage = "Failed to load timeline: ${d.error.message}")
                    } else {
                        state
                    }
                }
                is ApiSuccess -> {
                    val timelineResponse: SessionTimelineResponse = d.data
                    val nextCursor = timelineResponse.pagination.next_cursor
                    viewModel.commandCatalogFlow.update { state ->
                        if (isCurrent()) {
                            // distinctBy keeps the first entry for each row_id in the combined
                            // list, so entries with row ids [1, 1, 2] become [1, 2], and the
                            // earlier duplicate wins.
                            val mergedEntries: List<SessionTimelineEntry> = (if (replace) {
                                timelineResponse.entries
                            } else {
                                ListOps.concat(timelineResponse.entries, state.entries)
                            }).distinctBy { it.row_id }
                            // hasMore needs both has_more and a cursor: has_more true with
                            // next_cursor null gives false.
                            state.copy(
                                entries = mergedEntries,
                                hasMore = timelineResponse.pagination.has_more && nextCursor != null,
                                nextCursor = nextCursor,
                                errorMessage = null,
                            )
                        } else {
                            state
                        }
                    }
                }
            }
        } catch (e: CancellationException) {
            // Cancellation skips the error message, but finally still runs.
            throw e
        } catch (e: Exception) {
            if (!isCurrent()) return
            viewModel.commandCatalogFlow.update { state ->
                state.copy(errorMessage = "Failed to load timeline: ${e.message}")
            }
        } finally {
            // This runs on every exit, including the early return after a stale fetch.
            clearLoading(viewModel, isCurrent)
        }
    }

    suspend fun refreshScroll(
        host: TimelineHost,
        isActive: StateHolder2,
        query: String,
        limit: Int,
        text: String,
        replace: Boolean,
    ) {
        val maxValueState = host.maxValueState
        val currentQuery = query
        val currentLimit = limit
        val currentReplace = replace
        val active = isActive.value

        // Here limit serves as an offset into text.
        if (!active || !currentReplace || currentQuery.isBlank() || maxValueState.intValue() <= 0) {
            return
        }

        // For limit 50, text length 200 and max 400, the ratio 0.25 gives index 100. Empty text
        // uses length 1, and toInt truncates toward zero.
        val ratio = currentLimit.toFloat() / text.length.coerceAtLeast(1)
        val targetIndex = (maxValueState.intValue() * ratio).toInt()
        host.scrollTo(targetIndex)
    }

    private fun clearLoading(viewModel: SessionMessagesViewModel, isCurrent: () -> Boolean) {
        if (isCurrent()) {
            viewModel.commandCatalogFlow.update { it.copy(isLoading = false) }
        }
    }
}
