/*
 * Loads the newest page of a session's messages and reports the outcome to the view model. It
 * first asks for the latest 150 messages and uses that page only if it came back in "latest" order
 * with every id present; otherwise it counts the messages and fetches the final page by offset.
 * Between suspending steps it rereads the enabled provider and stops once that reads false. A
 * success post-processes the page, then updates paging and busy state and records the request
 * token; a failure either finishes quietly or schedules a resume retry.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal class SessionMessagesLoader(
    private val viewModel: SessionMessagesViewModel,
    private val sessionId: String,
    private val enabled: BooleanProvider,
    private val requestToken: Long,
    private val cursor: Long,
) {
    internal suspend fun invokeSuspend() {
        try {
            val probe = viewModel.requestSlashCommand(
                sessionId = sessionId,
                offset = 0,
                limit = 150,
                order = "latest",
            )
            // Each such check abandons the load without touching state once enabled reads false.
            if (!enabled.get()) return
            val latestFirstSupported = when (probe) {
                is ApiSuccess -> probe.value.pagination?.order == "latest" &&
                    probe.value.messages.all { it.id != null }

                is Failure -> false
            }

            // Without server-side "latest" ordering, count the messages and load the last page by offset.
            val (latestResult, initialOffset) = if (latestFirstSupported || probe is Failure) {
                // A failed probe is passed through as is, so the failure branch below handles it.
                probe to 0
            } else {
                val totalCount = viewModel.countMessages(sessionId, requestToken, cursor)
                if (!enabled.get()) return
                // For example, 400 messages gives offset 250; 90 messages gives 0, so the whole
                // session fits in one page.
                val offset = (totalCount - 150).coerceAtLeast(0)
                viewModel.loadSessionPage(sessionId, offset) to offset
            }
            if (!enabled.get()) return

            when (latestResult) {
                is Failure -> {
                    val msg = latestResult.exception.message
                    // A "404" or "not found" message is treated as a finished load with nothing to
                    // show; a null message takes the retry path.
                    if (msg?.contains("404", ignoreCase = true) == true ||
                        msg?.contains("not found", ignoreCase = true) == true
                    ) {
                        viewModel.interruptPending = false
                        viewModel.updateBusyFlag()
                        viewModel.endSeq = requestToken
                        viewModel.clearIfStale(requestToken)
                    } else {
                        if (viewModel.lastSessionCount == requestToken) viewModel.endSeq = -1
                        viewModel.retrySessionResume(sessionId, "Failed to load messages: $msg", requestToken)
                    }
                }

                is ApiSuccess -> {
                    val data = latestResult.value
                    // Prefers the pagination offset, then the top-level offset, then the computed
                    // one.
                    val offset = data.pagination?.offset ?: data.offset ?: initialOffset
                    val postProcess = LoadMessagesAction(sessionId, data.messages, offset, latestFirstSupported, viewModel)
                    // A null result ends the load here, and only the finally block runs.
                    val processed = viewModel.runWithDefaults(enabled, postProcess) ?: return
                    viewModel.deleteMessages(processed, sessionId)
                    if (!enabled.get()) return

                    viewModel.setBusy(latestFirstSupported)
                    // For example, a latest-first page at offset 0 with 150 messages stores 150;
                    // offset mode stores the page's start.
                    viewModel.retryCount = if (latestFirstSupported) offset + data.messages.size else offset

                    // More may exist when a latest-first page came back full, or when offset mode
                    // left earlier messages before the offset.
                    viewModel.interruptPending = data.messages.isNotEmpty() &&
                        if (latestFirstSupported) data.messages.size >= 150 else offset > 0

                    viewModel.markLoaded()
                    viewModel.updateBusyFlag()
                    viewModel.endSeq = requestToken
                    viewModel.clearIfStale(requestToken)
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the coroutine is not reported as a load failure.
            throw e
        } catch (e: Exception) {
            if (enabled.get()) {
                viewModel.endSeq = -1
                viewModel.retrySessionResume(sessionId, "Failed to load messages: ${e.message}", requestToken)
            }
        } finally {
            // Clears the loading flag on every exit path, but only while still enabled.
            if (enabled.get()) {
                viewModel.uiState.update { it.copy(isLoadingMessages = false) }
            }
        }
    }
}
