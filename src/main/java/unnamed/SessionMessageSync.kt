/*
 * Loads one page of up to 150 messages for a session and hands it to the view model. It then marks
 * local messages the server never acknowledged as UNKNOWN. On failure, the error text is written
 * into the chat state. After each suspending step, the run checks `activeCheck` so that a viewer
 * that has gone away causes no further changes. The `fetching` flag is cleared at the end on every
 * path, but only while the viewer is still active.
 */
package unnamed

import com.m57.hermescontrol.data.model.SessionMessagesResponse
import kotlinx.coroutines.CancellationException

internal class SessionMessageSync(
    private val viewModel: SessionMessagesViewModel,
    private val sessionId: String,
    private val startOffset: Int,
    private val latestOnly: Boolean,
    private val activeCheck: BooleanProvider,
    private val requestGeneration: Long,
    private val pendingMessages: java.util.ArrayList<ChatMessageState>,
) {
    suspend fun run() {
        val timeline = viewModel
        val isViewerActive = activeCheck
        try {
            // The "latest" mode argument is sent only when `latestOnly` is set; otherwise null is
            // passed.
            val resp = timeline.requestSlashCommand(sessionId, startOffset, 150, if (latestOnly) "latest" else null)
            // Early returns skip the remaining steps, but the `finally` block still runs.
            if (!isViewerActive.get()) return
            if (resp !is ApiResult.Success) return
            val data: SessionMessagesResponse = resp.value
            // Offset precedence is `pagination.offset`, then the top-level `offset`, then
            // `startOffset`. For example, with no pagination and an offset of 300, the new offset
            // is 300.
            val newOffset = data.pagination?.offset ?: data.offset ?: startOffset
            val messages = timeline.handleMessagesResponse(
                isViewerActive,
                MessagePageHandler(sessionId, resp, newOffset, latestOnly, timeline, 2)
            ) ?: return
            timeline.deleteMessages(messages, sessionId)
            // Pending messages are only resolved when the viewer is active, the view model is not
            // busy, and `activeMessageCount` still equals the value captured for this request.
            if (isViewerActive.get() && !timeline.busy && timeline.activeMessageCount == requestGeneration) {
                // Messages the server never acknowledged but that are still pending end up as unknown.
                pendingMessages.filter { it.serverId == null }.forEach { local ->
                    if (timeline.pendingSends.value.any { it == local }) {
                        timeline.failRequest(local.id, PromptStatus.UNKNOWN)
                    }
                }
            }
        } catch (e: CancellationException) {
            // Cancellation propagates unchanged, so it never shows up as a sync error.
            throw e
        } catch (e: Exception) {
            if (isViewerActive.get()) {
                val chatState = timeline.chatState
                do {
                    val value = chatState.value
                } while (!chatState.compareAndSet(value, value.copyWithDefaults(
                        null, null, null, null, null, false, false,
                        false, null, null, false, false, false, false, null,
                        "Failed to sync messages: ${e.message}", null, null, null,
                        null, null, null, null, null, null, null, null, null, false, false,
                        0, false, false, false, false, false, null, null, false, false,
                        null, null, false, null, null, null, null, null, null, false, false,
                        null, null, null, null, null, false, null, null, null, null, null,
                        null, 0L, null, null, null, null, null, false, null, false, null,
                        -262145, -1, 8191)))
            }
        } finally {
            // When the viewer is no longer active, `fetching` keeps whatever value it had.
            if (isViewerActive.get()) {
                timeline.fetching = false
            }
        }
    }
}
