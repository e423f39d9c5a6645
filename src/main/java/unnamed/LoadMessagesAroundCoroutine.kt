/*
 * Fetches a page of messages around a prompt on the view model's IO dispatcher, converts it on its
 * default dispatcher, checks it and writes it into commandCatalogFlow. WordRevealCoroutine
 * separately paces a word-by-word reveal through Compose state. The stopper callback is checked
 * after each suspension: whenever it returns false, the load ends and its result is not written.
 * The error and loadingTargetId updates likewise happen only while it returns true.
 */
package unnamed

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import com.m57.hermescontrol.data.model.SessionMessagesAroundResponse
import com.m57.hermescontrol.ui.chat.ChatMessage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal class LoadMessagesAroundCoroutine(
    private val viewModel: SessionMessagesViewModel,
    private val stopper: () -> Boolean,
    private val promptText: String,
    private val pageIndex: Int,
    private val requestKey: String,
) {
    suspend fun loadMessagesAround() {
        try {
            val result = withContext(viewModel.ioDispatcher) {
                viewModel.sessions.getMessagesAround(promptText, pageIndex, requestKey)
            }
            if (!stopper()) return
            when (result) {
                is ApiResult.Success -> {
                    val response: SessionMessagesAroundResponse = result.value
                    // More than 120 messages counts as an error, so the state keeps its old
                    // messages and only the error text changes.
                    if (response.messages.size > 120) {
                        viewModel.commandCatalogFlow.update { it.copy(error = "History response exceeded the page limit.") }
                        return
                    }
                    val messages: List<ChatMessage> = withContext(viewModel.defaultDispatcher) {
                        viewModel.toChatMessages(promptText, response)
                    }
                    if (!stopper()) return
                    // The page must contain the prompt it was asked for. For example, promptText
                    // "p1" with pageIndex 3 gives "rest-p1-3", which has to match some message's
                    // id or anchorId.
                    val activeId = "rest-$promptText-$pageIndex"
                    if (messages.none { it.id == activeId || it.anchorId() == activeId }) {
                        viewModel.commandCatalogFlow.update {
                            it.copy(error = "The selected prompt is no longer available.")
                        }
                        return
                    }
                    if (!stopper()) return
                    viewModel.commandCatalogFlow.update {
                        it.copy(
                            loading = false,
                            error = null,
                            messages = messages,
                            pageIndex = pageIndex,
                            hasOlder = response.pagination.has_older,
                            hasNewer = response.pagination.has_newer,
                        )
                    }
                }

                is ApiResult.Failure -> {
                    // The stopper is checked inside the update lambda, so a false result leaves
                    // the state as it was.
                    viewModel.commandCatalogFlow.update { state ->
                        if (stopper()) state.copy(error = "Failed to load message: ${result.error.message}") else state
                    }
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of having it shown as a load
            // error.
            throw e
        } catch (e: Exception) {
            if (stopper()) {
                viewModel.commandCatalogFlow.update { it.copy(error = "Failed to load message: ${e.message}") }
            }
        } finally {
            // Runs after success, failure and every early return, clearing the loading marker
            // unless the stopper now returns false.
            if (stopper()) {
                viewModel.commandCatalogFlow.update { it.copy(loadingTargetId = null) }
            }
        }
    }
}

/**
 * Counts shown words in revealedWords, adding one per wordDelayMs until it reaches the word count
 * of the current text.
 */
internal class WordRevealCoroutine(
    private val wordDelayMs: State<Int>,
    private val streaming: State<Boolean>,
    private val onFinished: () -> Unit,
    private val text: State<String>,
    private val revealedWords: MutableIntState,
) {
    // Reveals the text word by word while it is still streaming, then shows all of it.
    suspend fun reveal() {
        var target = 0
        while (true) {
            if (revealedWords.intValue < target) {
                delay(wordDelayMs.value.toLong())
                revealedWords.intValue++
            } else {
                if (!streaming.value) {
                    onFinished()
                    // Int.MAX_VALUE marks every word as shown, however long the final text turns
                    // out to be.
                    revealedWords.intValue = Int.MAX_VALUE
                    break
                }
                // Words are pieces split on single spaces, so "a b c" gives 3 and an empty text
                // still gives 1.
                target = text.value.split(" ").size
                // New words go straight back to the paced branch; otherwise it polls every 100 ms
                // for more text or for streaming to end.
                if (revealedWords.intValue < target) continue
                delay(100L)
            }
        }
    }
}
