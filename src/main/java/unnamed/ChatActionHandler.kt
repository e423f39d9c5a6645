/*
 * Routes one-argument UI callbacks to many view models and helpers, choosing the branch by caseId
 * and casting both receiver and argument to the types that branch expects. Most branches replace a
 * view model's state flow value through a compare-and-set retry loop, so each new state is built
 * from the value just read and a concurrent writer forces a retry instead of being overwritten.
 * Session branches first check a pending request and a session id, write the new state, and only
 * then launch a coroutine on the handler's scope and dispatcher for the slower work. Lookup
 * branches return a value; the others return Unit.
 */
package unnamed

import com.m57.hermescontrol.data.model.Attachment
import com.m57.hermescontrol.ui.chat.ChatMessage

/**
 * A single function object that stands for one of many callbacks; caseId fixes which branch invoke
 * runs, and receiver must have the type that branch casts it to, or the cast throws
 * ClassCastException on the first call.
 */
class ChatActionHandler(
    @JvmField val receiver: Any,
    @JvmField val caseId: Int,
) : (Any?) -> Any? {
    /**
     * Answers the newest pending approval: it removes the approval info from that message in
     * state, then submits the decision in the background. It does nothing if no message carries
     * approval info or no session id can be found.
     */
    private fun respondToApproval(decision: String) {
        var choice = decision
        // The cast assumes this handler was built with a SessionMessagesViewModel receiver; caseId
        // 27 is the path that calls this method.
        val vm = receiver as SessionMessagesViewModel
        val handler = vm.approvalHandler
        val state = handler.state
        // This snapshot is only used to find the target message; the update loop below reads state
        // again on each pass.
        val value = state.value
        // Newest message that still waits for an approval answer
        val message = value.messages.lastOrNull { it.approvalInfo != null }
        if (message != null) {
            // The connection's active session takes precedence and the state's own session id is
            // the fallback; if both are null the method returns and the message keeps its approval
            // info.
            val sessionId = handler.connection.state.activeSessionId ?: value.sessionId
            if (sessionId != null) {
                // Only the literal "approve" is rewritten, so "approve" is sent as "once" while
                // any other decision, such as "deny", is passed through unchanged.
                if (choice == "approve") {
                    choice = "once"
                }
                // Both ids are taken from the message captured before the update, so they stay
                // available after the loop has set approvalInfo to null in state.
                val requestId = message.approvalInfo?.requestId
                var callId: String? = null
                val approvalInfo = message.approvalInfo
                if (approvalInfo != null) {
                    callId = approvalInfo.callId
                }
                // Each pass rebuilds the message list from a fresh read; if another writer changes
                // state between the read and compareAndSet, the set fails and the loop repeats
                // with the newer value.
                do {
                    val current = state.value
                    // The message is matched by id rather than by reference, so it is still found
                    // if another writer replaced the object with an equal-id copy in the meantime.
                    val list = current.messages.map { m ->
                        if (m.id == message.id) m.copy(approvalInfo = null) else m
                    }
                } while (!state.compareAndSet(
                        current,
                        SessionState.copy(
                            current, list, null, null, null, null, false, false, false, null, null, false, false,
                            false, false, null, null, null, null, null, null, null, null, null, null, null, null,
                            null, null, false, false, 0, false, false, false, false, false, null, null, false,
                            false, null, null, false, null, null, null, null, null, null, false, false, null, null,
                            null, null, null, false, null, null, null, null, null, null, 0L, null, null, null, null,
                            null, false, null, false, null, -2, -1, 8191
                        )
                    )
                )
                // Submission is launched only after the state no longer holds the approval info,
                // so the same request is not offered for a second answer while this one runs.
                Coroutines.launch(
                    handler.scope,
                    handler.dispatcher,
                    ApprovalSubmitAction(callId, handler, sessionId, choice, requestId, null, 1),
                    2
                )
            }
        }
    }

    /**
     * Each branch casts arg to its own type; branches 6, 7, 8 and 15 return a value, and every
     * other branch falls through to return Unit.
     */
    override fun invoke(arg: Any?): Any? {
        when (caseId) {
            // Boolean toggle for the streamer: true activates it; false flushes work and then
            // resets the pending list and current item before deactivating.
            0 -> {
                val active = arg as Boolean
                val streamer = receiver as ChatStreamer
                val items = streamer.pendingItems
                if (active) {
                    streamer.activate()
                } else {
                    // Tasks are launched only when a source is present; with no source, pending
                    // items and the current item are dropped without any task.
                    if (streamer.source != null) {
                        // Each pending item gets its own StreamerTask, and the current item gets
                        // one with a different final flag; the item references are handed to the
                        // tasks before the list is cleared.
                        items.forEach { item ->
                            Coroutines.launch(streamer.coroutineScope(), null, StreamerTask(streamer, item, null, 0), 3)
                        }
                        val current = streamer.currentItem
                        if (current != null) {
                            Coroutines.launch(streamer.coroutineScope(), null, StreamerTask(streamer, current, null, 1), 3)
                        }
                    }
                    // Clearing happens after the launches and regardless of source, so the next
                    // activation starts with an empty list and no current item.
                    items.clear()
                    streamer.currentItem = null
                    streamer.deactivate()
                }
            }

            // Branches 1 to 5 and 18 each store the raw text into McpServersUiState at a different
            // argument position of copy; the text is stored as typed, without trimming.
            1 -> {
                val text = arg as String
                val vm = receiver as McpServersViewModel
                val state = vm.uiState
                // Same retry pattern as elsewhere: read the value, build a copy from it, and loop
                // until compareAndSet accepts it unchanged by other writers.
                while (true) {
                    val value = state.value
                    if (state.compareAndSet(
                            value,
                            McpServersUiState.copy(
                                value, null, false, null, null, null, false, null, text, null, null, null,
                                null, null, false, false, null, false, null, null, false, null, null, null, null, null,
                                false, null, null, null, null, 1073741695
                            )
                        )
                    ) break
                }
            }

            2 -> {
                val text = arg as String
                val vm = receiver as McpServersViewModel
                val state = vm.uiState
                while (true) {
                    val value = state.value
                    if (state.compareAndSet(
                            value,
                            McpServersUiState.copy(
                                value, null, false, null, null, null, false, null, null, text, null, null,
                                null, null, false, false, null, false, null, null, false, null, null, null, null, null,
                                false, null, null, null, null, 1073741567
                            )
                        )
                    ) break
                }
            }

            3 -> {
                val text = arg as String
                val vm = receiver as McpServersViewModel
                val state = vm.uiState
                while (true) {
                    val value = state.value
                    if (state.compareAndSet(
                            value,
                            McpServersUiState.copy(
                                value, null, false, null, null, null, false, null, null, null, null, null,
                                null, text, false, false, null, false, null, null, false, null, null, null, null, null,
                                false, null, null, null, null, 1073737727
                            )
                        )
                    ) break
                }
            }

            4 -> {
                val text = arg as String
                val vm = receiver as McpServersViewModel
                val state = vm.uiState
                while (true) {
                    val value = state.value
                    if (state.compareAndSet(
                            value,
                            McpServersUiState.copy(
                                value, null, false, null, null, null, false, null, null, null, text, null,
                                null, null, false, false, null, false, null, null, false, null, null, null, null, null,
                                false, null, null, null, null, 1073741311
                            )
                        )
                    ) break
                }
            }

            5 -> {
                val text = arg as String
                val vm = receiver as McpServersViewModel
                val state = vm.uiState
                while (true) {
                    val value = state.value
                    if (state.compareAndSet(
                            value,
                            McpServersUiState.copy(
                                value, null, false, null, null, null, false, null, null, null, null, text,
                                null, null, false, false, null, false, null, null, false, null, null, null, null, null,
                                false, null, null, null, null, 1073740799
                            )
                        )
                    ) break
                }
            }

            // Loads the provider cache through the receiver and then reads the shared
            // ProviderCache.entries map; a key that is absent yields null.
            6 -> {
                val key = arg as String
                (receiver as ProviderCache).load()
                return ProviderCache.entries[key]
            }

            // Same lookup as branch 6: load first, then return the entry for the key or null.
            7 -> {
                val key = arg as String
                (receiver as ProviderCache).load()
                return ProviderCache.entries[key]
            }

            // Returns every cached value whose key, cut at its first ':', equals the provider.
            // With keys "openai:a", "openai:b" and "other:c" and provider "openai", the result
            // holds the values of the first two.
            8 -> {
                val provider = arg as String
                (receiver as ProviderCache).load()
                val entries = ProviderCache.entries
                // A LinkedHashMap keeps the matches in the order entries iterated them, and the
                // returned values collection belongs to this fresh map rather than the shared
                // cache.
                val map = LinkedHashMap<String, String>()
                for (entry in entries.entries) {
                    if (StringUtils.substringBefore(entry.key, ':') == provider) map[entry.key] = entry.value
                }
                return map.values
            }

            // Normalises a typed pairing code: uppercase, drop any character outside the allowed
            // alphabet, pass the result through StringUtils.take with 8, and store it in
            // PairingUiState.
            9 -> {
                val text = arg as String
                val vm = receiver as PairingViewModel
                val state = vm.uiState
                var current: PairingUiState
                var builder: StringBuilder
                do {
                    current = state.value
                    // The filtering depends only on text, yet it is redone on each retry; the
                    // result is the same each time, so a retry only costs the work again.
                    val upper = text.uppercase()
                    builder = StringBuilder()
                    // Keep only characters of the pairing code alphabet
                    for (ch in upper) {
                        // The alphabet has no I, O, 0 or 1, so input "ab-1o0c" becomes "AB-1O0C"
                        // after uppercasing and then "ABC" after filtering.
                        if (StringUtils.contains("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", ch)) builder.append(ch)
                    }
                } while (!state.compareAndSet(
                        current,
                        PairingUiState.copy(
                            current,
                            StringUtils.take(8, builder.toString()),
                            null,
                            null,
                            "",
                            null,
                            false,
                            false,
                            null,
                            242
                        )
                    )
                )
            }

            // Selects an analytics index and reloads data only when the index differs from the
            // current selection, so picking the same entry again triggers no reload.
            10 -> {
                val index = (arg as Number).toInt()
                val vm = receiver as AnalyticsViewModel
                val state = vm.uiState
                // The comparison reads state once outside the loop; the update itself then retries
                // until compareAndSet succeeds.
                if (index != state.value.selectedIndex) {
                    var current: AnalyticsUiState
                    var updated: AnalyticsUiState
                    do {
                        current = state.value
                        updated = AnalyticsUiState.copy(current, false, index, null, null, false, null, 125)
                    } while (!state.compareAndSet(current, updated))
                    // Reload runs after the new index is in state, so whatever reload reads from
                    // uiState already holds the new selection.
                    vm.reload()
                }
            }

            // Stores the trimmed key text together with its parsed normalized form; parsing
            // happens once, before the retry loop.
            11 -> {
                val text = arg as String
                val vm = receiver as ServerSettingsViewModel
                val trimmed = StringUtils.trim(text).toString()
                // runCatching turns any exception thrown by parsing into null, so invalid input is
                // still stored as trimmed text with a null parsed value instead of failing the
                // callback.
                val parsed = runCatching { ApiKeyParser.parse(trimmed).normalized }.getOrNull()
                val state = vm.uiState
                while (true) {
                    val value = state.value
                    if (state.compareAndSet(
                            value,
                            ServerSettingsState.copy(
                                value, trimmed, parsed, null, null, null, false, false, null, false, null, null, 1404
                            )
                        )
                    ) break
                }
            }

            // Stores the trimmed text in the third argument position of ServerSettingsState.copy.
            12 -> {
                val text = arg as String
                val vm = receiver as ServerSettingsViewModel
                val state = vm.uiState
                while (true) {
                    val value = state.value
                    if (state.compareAndSet(
                            value,
                            ServerSettingsState.copy(
                                value, null, null, StringUtils.trim(text).toString(), null, null, false, false, null,
                                false, null, null, 1531
                            )
                        )
                    ) break
                }
            }

            // Stores the trimmed text in the fourth argument position of ServerSettingsState.copy.
            13 -> {
                val text = arg as String
                val vm = receiver as ServerSettingsViewModel
                val state = vm.uiState
                while (true) {
                    val value = state.value
                    if (state.compareAndSet(
                            value,
                            ServerSettingsState.copy(
                                value, null, null, null, StringUtils.trim(text).toString(), null, false, false, null,
                                false, null, null, 1527
                            )
                        )
                    ) break
                }
            }

            // Stores the text in the fifth argument position as typed, without the trimming that
            // branches 12 and 13 apply.
            14 -> {
                val text = arg as String
                val vm = receiver as ServerSettingsViewModel
                val state = vm.uiState
                while (true) {
                    val value = state.value
                    if (state.compareAndSet(
                            value,
                            ServerSettingsState.copy(
                                value, null, null, null, null, text, false, false, null, false, null, null, 1519
                            )
                        )
                    ) break
                }
            }

            // Ignores receiver and returns whatever ModelRegistry.resolve gives for the text.
            15 -> {
                val text = arg as String
                return ModelRegistry.resolve(text)
            }

            // Launches UpdateAction on the view model's coroutine scope with the text; branches 16
            // and 17 differ only in the final flag passed to UpdateAction.
            16 -> {
                val text = arg as String
                val vm = receiver as UpdateViewModel
                Coroutines.launch(Coroutines.scopeOf(vm), null, UpdateAction(vm, text, null, 1), 3)
            }

            // Same launch as branch 16 with the other UpdateAction flag value.
            17 -> {
                val text = arg as String
                val vm = receiver as UpdateViewModel
                Coroutines.launch(Coroutines.scopeOf(vm), null, UpdateAction(vm, text, null, 0), 3)
            }

            // Stores the raw text in another field of McpServersUiState, using the same retry loop
            // as branches 1 to 5.
            18 -> {
                val text = arg as String
                val vm = receiver as McpServersViewModel
                val state = vm.uiState
                while (true) {
                    val value = state.value
                    if (state.compareAndSet(
                            value,
                            McpServersUiState.copy(
                                value, null, false, null, null, null, false, null, null, null, null, null,
                                null, null, false, false, null, false, null, null, false, null, null, null, text, null,
                                false, null, null, null, null, 1065353215
                            )
                        )
                    ) break
                }
            }

            // Answers a pending prompt: it acts only if pendingPrompt exists, a session id can be
            // found and the text is not blank; otherwise nothing changes and nothing is launched.
            19 -> {
                val text = arg as String
                val vm = receiver as SessionMessagesViewModel
                val handler = vm.attachmentStore
                val state = handler.state
                // The request is read once here; the session id comes from the request when it has
                // one and from the state otherwise.
                val request = state.value.pendingPrompt
                if (request != null) {
                    val sessionId = request.sessionId ?: state.value.sessionId
                    if (sessionId != null && !StringUtils.isBlank(text)) {
                        while (true) {
                            val value = state.value
                            if (state.compareAndSet(
                                    value,
                                    SessionState.copy(
                                        value, null, null, null, null, null, false, false, false, null,
                                        null, false, false, false, false, null, null, null, null, null, null, null,
                                        null, null, null, null, null, null, null, false, false, 0, false, false, false,
                                        false, false, null, null, false, false, null, null, false, null, null, null,
                                        null, null, null, false, false, null, null, null, null, null, false, null, null,
                                        null, null, null, null, 0L, null, null, null, null, null, false, null, false,
                                        null, -134217729, -1, 8191
                                    )
                                )
                            ) break
                        }
                        // The launch follows the state write and passes the request captured
                        // before the loop, so the action still gets it whatever the new state
                        // holds.
                        Coroutines.launch(handler.scope, handler.dispatcher, ActionAttach(sessionId, text, request, handler, null, 0), 2)
                    }
                }
            }

            // Same flow as branch 19, but for pendingRequest, and ActionAttach receives variant
            // flag 1.
            20 -> {
                val text = arg as String
                val vm = receiver as SessionMessagesViewModel
                val handler = vm.attachmentStore
                val state = handler.state
                val request = state.value.pendingRequest
                if (request != null) {
                    val sessionId = request.sessionId ?: state.value.sessionId
                    if (sessionId != null && !StringUtils.isBlank(text)) {
                        while (true) {
                            val value = state.value
                            if (state.compareAndSet(
                                    value,
                                    SessionState.copy(
                                        value, null, null, null, null, null, false, false, false, null,
                                        null, false, false, false, false, null, null, null, null, null, null, null,
                                        null, null, null, null, null, null, null, false, false, 0, false, false, false,
                                        false, false, null, null, false, false, null, null, false, null, null, null,
                                        null, null, null, false, false, null, null, null, null, null, false, null, null,
                                        null, null, null, null, 0L, null, null, null, null, null, false, null, false,
                                        null, -67108865, -1, 8191
                                    )
                                )
                            ) break
                        }
                        Coroutines.launch(handler.scope, handler.dispatcher, ActionAttach(sessionId, text, request, handler, null, 1), 2)
                    }
                }
            }

            21 -> {
                val enabled = arg as Boolean
                (receiver as SettingsViewModel).setBooleanSetting(enabled)
            }

            // Discards a queued outgoing message by id, under the view model's monitor.
            22 -> {
                val id = arg as String
                val vm = receiver as SessionMessagesViewModel
                synchronized(vm) {
                    val queued = vm.pendingSends.all().firstOrNull { it.id == id }
                    // All four checks must hold: the message exists, belongs to the current scope
                    // key and to the session now shown, and is not marked SENDING.
                    if (queued != null && queued.scopeKey == SessionMessagesViewModel.currentScopeKey() &&
                        queued.sessionId == vm.chatState.value.sessionId && queued.status != PromptStatus.SENDING
                    ) {
                        // A message whose request is already running is not discarded
                        val inFlight = synchronized(vm.lock) {
                            vm.pendingRequests.any { it.message.id == id }
                        }
                        if (!inFlight) {
                            // The message is removed, its send cancelled, and only then is the
                            // next queued message started, so the discarded one is never picked as
                            // the next send.
                            vm.removeMessage(id)
                            vm.cancelSendingMessage(id)
                            vm.sendNextQueued()
                        }
                    }
                }
            }

            // Opens the given attachment through the view model.
            23 -> {
                val attachment = arg as Attachment
                (receiver as SessionMessagesViewModel).openAttachment(attachment)
            }

            // Removes the pending attachment at the given index from the state held by
            // attachmentStore3.
            24 -> {
                val index = (arg as Number).toInt()
                val state = (receiver as SessionMessagesViewModel).attachmentStore3.state
                while (true) {
                    val value = state.value
                    // A fresh mutable copy is made on each pass, so a failed compareAndSet retries
                    // from the newer list and removes the element only once.
                    val list = Collections2.toMutableList(value.pendingAttachments)
                    // With [a, b, c], index 1 gives [a, c]; an index of -1 or 5 leaves the list
                    // unchanged, yet the state is still rewritten with the copy.
                    if (index >= 0 && index < list.size) {
                        list.removeAt(index)
                    }
                    if (state.compareAndSet(
                            value,
                            SessionState.copy(
                                value, null, null, null, null, null, false, false, false, null, null, false, false,
                                false, false, null, null, null, null, null, null, null, null, null, null, null, null,
                                null, null, false, false, 0, false, false, false, false, false, null, null, false,
                                false, null, null, false, null, null, null, null, null, null, false, false, null, null,
                                null, null, null, false, null, null, null, list, null, null, 0L, null, null, null, null,
                                null, false, null, false, null, -1, -1, 8190
                            )
                        )
                    ) break
                }
            }

            // Same flow as branch 19 for vaultCodeRequest, with ActionAttach variant flag 2.
            25 -> {
                val text = arg as String
                val vm = receiver as SessionMessagesViewModel
                val handler = vm.attachmentStore
                val state = handler.state
                val request = state.value.vaultCodeRequest
                if (request != null) {
                    val sessionId = request.sessionId ?: state.value.sessionId
                    if (sessionId != null && !StringUtils.isBlank(text)) {
                        while (true) {
                            val value = state.value
                            if (state.compareAndSet(
                                    value,
                                    SessionState.copy(
                                        value, null, null, null, null, null, false, false, false, null,
                                        null, false, false, false, false, null, null, null, null, null, null, null,
                                        null, null, null, null, null, null, null, false, false, 0, false, false, false,
                                        false, false, null, null, false, false, null, null, false, null, null, null,
                                        null, null, null, false, false, null, null, null, null, null, false, null, null,
                                        null, null, null, null, 0L, null, null, null, null, null, false, null, false,
                                        null, -1073741825, -1, 8191
                                    )
                                )
                            ) break
                        }
                        Coroutines.launch(handler.scope, handler.dispatcher, ActionAttach(sessionId, text, request, handler, null, 2), 2)
                    }
                }
            }

            // Opens the given attachment through the view model, as branch 23 does.
            26 -> {
                val attachment2 = arg as Attachment
                (receiver as SessionMessagesViewModel).openAttachment(attachment2)
            }

            // Delegates the decision string to respondToApproval.
            27 -> {
                val decision = arg as String
                respondToApproval(decision)
            }

            // Answers a clarify request either as a keyed answer to its single question or as free
            // text.
            28 -> {
                val text = arg as String
                val vm = receiver as SessionMessagesViewModel
                val clarifyHandler = vm.clarifyHandler
                val clarify = clarifyHandler.state.value.clarifyRequest
                var questionId: String?
                if (clarify != null) {
                    questionId = clarify.id
                    if (questionId != null || clarify.questions.isNotEmpty()) {
                        val first = Collections2.firstOrNull(clarify.allQuestions())
                        if (first != null) {
                            val firstId = first.id
                            if (firstId != null) {
                                questionId = firstId
                            }
                        }
                    } else {
                        questionId = null
                    }
                } else {
                    questionId = null
                }
                // A single question is answered by its id, otherwise the text is sent as a free answer
                if (questionId != null && clarify != null && clarify.allQuestions().size == 1) {
                    clarifyHandler.submit(null, mapOf(questionId to text))
                } else {
                    clarifyHandler.submit(text, emptyMap())
                }
            }

            else -> {
                // Every caseId outside 0 to 28 lands here, so it must come with a
                // SessionMessagesViewModel receiver; same flow as branch 19 for
                // vaultUnlockRequest, with variant flag 3.
                val text = arg as String
                val vm = receiver as SessionMessagesViewModel
                val handler = vm.attachmentStore
                val state = handler.state
                val request = state.value.vaultUnlockRequest
                if (request != null) {
                    val sessionId = request.sessionId ?: state.value.sessionId
                    if (sessionId != null && !StringUtils.isBlank(text)) {
                        while (true) {
                            val value = state.value
                            if (state.compareAndSet(
                                    value,
                                    SessionState.copy(
                                        value, null, null, null, null, null, false, false, false, null,
                                        null, false, false, false, false, null, null, null, null, null, null, null,
                                        null, null, null, null, null, null, null, false, false, 0, false, false, false,
                                        false, false, null, null, false, false, null, null, false, null, null, null,
                                        null, null, null, false, false, null, null, null, null, null, false, null, null,
                                        null, null, null, null, 0L, null, null, null, null, null, false, null, false,
                                        null, -268435457, -1, 8191
                                    )
                                )
                            ) break
                        }
                        Coroutines.launch(handler.scope, handler.dispatcher, ActionAttach(sessionId, text, request, handler, null, 3), 2)
                    }
                }
            }
        }
        // Branches without a lookup end here, so their callers always get Unit.
        return Unit
    }
}
