/*
 * Runs one chat action chosen by an integer code: it collects a state or event flow until
 * cancelled, waits a fixed time and then changes the chat state, sends a slash command, or makes a
 * server request. The actions that change state all write `viewModel.chatState` with a read and
 * compare-and-set retry loop, so a concurrent writer's change is never overwritten. Collecting
 * actions never return on their own, so the caller has to cancel them. Delayed actions only take
 * effect if the job is still running when the wait ends.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * `paramInt` is fixed at construction, so one instance always runs the same action each time it is
 * invoked.
 */
internal class ChatCommandHandler(
    private val viewModel: SessionMessagesViewModel,
    private val paramInt: Int
) {
    /**
     * Codes 0 to 11 map one to one onto actions. Any other value, for example 12 or -1, falls
     * through to `stopBackgroundProcesses`.
     */
    suspend operator fun invoke() {
        when (paramInt) {
            0 -> awaitChatState()
            1 -> observeScheduledTurns()
            2 -> observeWatchedSessions()
            3 -> observeLearningTasks()
            4 -> observePendingApprovals()
            5 -> clearTypingAfterDelay()
            6 -> cancelOperations()
            7 -> submitBtwCommand()
            8 -> submitUndoCommand()
            9 -> clearThinkingAfterDelay()
            10 -> connectAfterDelay()
            11 -> fetchMaxToolCallsPerTurn()
            else -> stopBackgroundProcesses()
        }
    }

    private suspend fun awaitChatState() {
        // `distinctUntilChanged` drops consecutive equal values, and `conflate` lets a slow
        // watcher skip straight to the latest value instead of queueing every one.
        MappedStateFlow(viewModel.chatState, 2)
            .distinctUntilChanged()
            .conflate()
            .collect(StateCollectors.chatStateWatcher)
    }

    // The shared flows below never complete; each collector runs until the scope is cancelled.
    private suspend fun observeScheduledTurns() {
        viewModel.connectionManager.socketRequester.collect(ChatEventCollector(viewModel, 0))
    }

    private suspend fun observeWatchedSessions() {
        viewModel.connectionManager.connectionState.collect(ChatEventCollector(viewModel, 1))
    }

    private suspend fun observeLearningTasks() {
        GlobalEvents.transportState.collect(ChatEventCollector(viewModel, 2))
    }

    private suspend fun observePendingApprovals() {
        GlobalEvents.rpcHandler.collect(ChatEventCollector(viewModel, 3))
    }

    private suspend fun clearTypingAfterDelay() {
        // `delay` is cancellable, so cancelling the job during the ten seconds skips the state
        // change entirely.
        delay(10000L)
        val _chatState = viewModel.chatState
        // The state is only touched when the agent is still marked as typing after the wait.
        // Otherwise nothing is written.
        if (_chatState.value.isAgentTyping) {
            // The loop re-reads the current value and retries until `compareAndSet` succeeds. This
            // ensures a change made by another writer between the read and the write is not lost.
            do {
                val value = _chatState.value
            } while (!_chatState.compareAndSet(value, value.copyWithDefaults(
                    null, null, null, null, null, false, false, false, null, null,
                    false, false, false, false, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, false, false, 0, false, false, false, false, false,
                    null, null, false, false, null, null, false, null, null, null, null, null, null,
                    false, false, null, null, null, null, null, false, null, null, null, null, null,
                    null, 0L, null, null, null, null, null, false, null, false, null, -8193, -1, 8191)))
        }
    }

    private suspend fun cancelOperations() {
        viewModel.uiState.cancelAll()
    }

    private suspend fun submitBtwCommand() {
        viewModel.attachmentStore2.sendCommand("/btw")
    }

    private suspend fun submitUndoCommand() {
        viewModel.attachmentStore2.sendCommand("/undo")
    }

    private suspend fun clearThinkingAfterDelay() {
        // Unlike the typing path, there is no precondition check here: after two seconds the copy
        // is always attempted.
        delay(2000L)
        val _chatState = viewModel.chatState
        do {
            val value = _chatState.value
        } while (!_chatState.compareAndSet(value, value.copyWithDefaults(
                null, null, null, null, null, false, false, false, null, null, false,
                false, false, false, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, false, false, 0, false, false, false, false, false, null, null, false,
                false, null, null, false, null, null, null, null, null, null, false, false, null, null,
                null, null, null, false, null, null, null, null, null, null, 0L, null, null, null, null,
                null, false, null, false, null, -1, -1, 8187)))
    }

    private suspend fun connectAfterDelay() {
        delay(500L)
        viewModel.connectIfNeeded(true)
    }

    private suspend fun fetchMaxToolCallsPerTurn() {
        try {
            val configResponse = ApiClient.instance.service().fetchConfig()
            // A non-successful HTTP status or an empty body leaves the state unchanged and logs
            // nothing.
            if (configResponse.raw.isSuccessful) {
                val configMap = configResponse.body
                if (configMap != null) {
                    // Prefer agent.max_turns, fall back to a top-level max_turns.
                    val maxTurns = (configMap["agent"] as? JsonObject)?.get("max_turns")?.jsonPrimitive?.intOrNull
                        ?: configMap["max_turns"]?.jsonPrimitive?.intOrNull
                    // With `{"agent":{"max_turns":0},"max_turns":5}`, the agent value 0 is
                    // non-null, so the fallback is not used and 0 is rejected here. With
                    // `{"agent":"x","max_turns":5}`, the cast fails and 5 is stored.
                    if (maxTurns != null && maxTurns > 0) {
                        // The accepted `maxTurns` is passed into the copied state, and the usual
                        // retry loop is used.
                        val _chatState = viewModel.chatState
                        do {
                            val value = _chatState.value
                        } while (!_chatState.compareAndSet(
                                value, value.copyWithDefaults(
                                    null, null, null, null, null, false, false, false, null,
                                    null, false, false, false, false, maxTurns, null, null, null, null, null, null,
                                    null, null, null, null, null, null, null, false, false, 0, false, false, false,
                                    false, false, null, null, false, false, null, null, false, null, null, null,
                                    null, null, null, false, false, null, null, null, null, null, false, null, null,
                                    null, null, null, null, 0L, null, null, null, null, null, false, null, false,
                                    null, -65537, -1, 8191
                                )
                            ))
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from the request or JSON access is logged and swallowed, so the chat
            // state keeps its previous value.
            Log.e("ChatViewModel", "Failed to fetch max tool calls per turn", e)
        }
    }

    private suspend fun stopBackgroundProcesses() {
        val message = try {
            val response = viewModel.connectionManager.request(
                RpcMethods.STOP_BACKGROUND_PROCESSES,
                StopProcessesParams
            )
            // A missing `stoppedCount` is treated as zero, which gives the "No background
            // processes" text.
            val count = response.stoppedCount ?: 0
            // A count of 1 gives "Stopped 1 background process."; a count of 3 gives "Stopped 3
            // background processes.".
            if (count > 0) "Stopped $count background process${if (count == 1) "" else "es"}."
            else "No background processes to stop."
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine still ends, instead of being reported as a
            // failed stop.
            if (e is CancellationException) throw e
            "Could not stop background processes: ${e.message ?: e.javaClass.simpleName}"
        }
        // The outcome is always posted as a non-error system message, including the failure text.
        viewModel.addSystemMessage(message, isError = false)
    }
}
