/*
 * Routes a single-argument call to one of many actions on chat, stream, config editor, import,
 * session, prompt, session list and filter objects, picked by the integer kind fixed at
 * construction. The secondary constructor derives the owner class, member name and JVM signature
 * from kind, and every kind outside 1 and 26 to 28 gets the ChatViewModel sendQueuedNow entry. At
 * call time b casts the receiver n and the argument to the types that kind expects. A receiver or
 * argument of the wrong type throws ClassCastException. Kinds 5 to 10 return handleTextAction's
 * result, and every other branch returns Unit.
 */
package unnamed

import com.m57.hermescontrol.data.model.BusySendMode
import com.m57.hermescontrol.data.model.OrchestrationSettingsUpdate
import com.m57.hermescontrol.ui.chat.ChatMessage
import com.m57.hermescontrol.ui.chat.MessageRole
import kotlinx.coroutines.flow.update

/** Function reference to a view model action; [kind] selects the target. */
class ActionDispatcher(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    syntheticFlags: Int,
    val kind: Int,
) : xa2(arity, receiver, owner, name, signature, flags, syntheticFlags),
    y92 {

    /**
     * Arity is fixed at 1 and both flag values at 0. For example, kind 27 yields
     * SessionListViewModel, "setGroupRunning" and "setGroupRunning(Z)V", while kind 0 falls to the
     * ChatViewModel sendQueuedNow entry.
     */
    constructor(receiver: Any?, kind: Int) : this(
        1,
        receiver,
        when (kind) {
            26, 27, 28 -> SessionListViewModel::class.java
            else -> ChatViewModel::class.java
        },
        when (kind) {
            1 -> "jumpToTimelineEntry"
            26 -> "setIncludeArchived"
            27 -> "setGroupRunning"
            28 -> "updateOrchestration"
            else -> "sendQueuedNow"
        },
        when (kind) {
            1 -> "jumpToTimelineEntry(I)V"
            26 -> "setIncludeArchived(Z)V"
            27 -> "setGroupRunning(Z)V"
            28 -> "updateOrchestration(Lcom/m57/hermescontrol/data/model/OrchestrationSettingsUpdate;)V"
            else -> "sendQueuedNow(Ljava/lang/String;)V"
        },
        0,
        0,
        kind,
    )

        override fun b(o: Any?): Any? {
            val receiver = this.n
            when (kind) {
                0 -> {
                    // Kind 0 sends one queued item now. The argument is the item's id.
                    val queuedId = o as String

                val vm = receiver as ChatViewModel
                // All checks and the send start run while holding the view model's monitor, so
                // this path is serialized against any other code synchronizing on the same view
                // model.
                synchronized(vm) {
                    // An unknown id returns quietly and changes nothing.
                    val item = vm.queue.items().find { it.id == queuedId } ?: run {
                        return@synchronized
                    }
                    // Only these five statuses may be resent. An item already SENDING, or with any
                    // other status, stops here.
                    if (item.status != QueueStatus.QUEUED &&
                        item.status != QueueStatus.PARKED &&
                        item.status != QueueStatus.REJECTED &&
                        item.status != QueueStatus.UNKNOWN &&
                        item.status != QueueStatus.ACCEPTED
                    ) return@synchronized
                    // The item must belong to the current host and the session on screen, and a
                    // profile must be set.
                    if (item.hostKey != ChatViewModel.currentHostKey() || item.sessionId != vm.uiState.value.sessionId || vm.profileId == null) return@synchronized
                    if (!vm.uiState.value.canSendQueued) return@synchronized
                    if (ConnectionManager.monitor.connectionState.value != ConnectionStatus.CONNECTED) return@synchronized
                    if (vm.sendJob?.b() == true) return@synchronized
                    // pendingSends is read under sendLock, taken inside the view model's monitor.
                    // An item already pending is not started twice.
                    val sending = synchronized(vm.sendLock) {
                        vm.pendingSends.any { it.item.id == queuedId }
                    }
                    if (sending) return@synchronized

                    // Another message for the same host and session is still being sent.
                    val hasSendingCompetitor = vm.queue.items().any {
                        // The item itself is excluded. Only another SENDING item for the same host
                        // and session counts as a competitor.
                        it.id != queuedId &&
                            (it.hostKey == item.hostKey && it.sessionId == item.sessionId && it.status == QueueStatus.SENDING)
                    }
                    if (hasSendingCompetitor) {
                        vm.uiState.update { it.copy(statusMessage = "Wait for the current send to settle") }
                        return@synchronized
                    }

                    // Without attachments the item goes through the regular send path.
                    if (item.attachments.isEmpty()) {
                        // While a stream is running, the item leaves the queue and is handed on
                        // with the current request and send generations; else the queue, still
                        // holding it, is drained.
                        if (vm.isStreaming) {
                            // The item is removed from the queue and queue state refreshed before
                            // the task gets it, so a later drain cannot pick it up again.
                            vm.queue.remove(queuedId)
                            vm.refreshQueueState()
                            val profileId = vm.profileId ?: return@synchronized
                            // The target snapshots requestGeneration at this moment, and the task
                            // receives the current sendGeneration alongside it.
                            val cm = SendTarget(vm.requestGeneration, item.hostKey, item.sessionId, profileId)
                            t31.v(t31.s(vm), null, QueuedSendTask(vm, cm, item, queuedId, vm.sendGeneration, null, 1), 3)
                        } else {
                            vm.drainQueue()
                        }
                        return@synchronized
                    }

                    // Items with attachments skip the queue drain and start a send directly.
                    val profileId = vm.profileId ?: return@synchronized
                    val requestGeneration = vm.requestGeneration
                    val isStreaming = vm.isStreaming

                    // An existing message with the item's id is reused so the chat shows one
                    // bubble. Otherwise a user message is built from the item's text, with
                    // attachment labels.
                    val optimisticUser = vm.uiState.value.messages.find { it.id == item.id } ?: ChatMessage(
                        id = item.id,
                        role = MessageRole.USER,
                        content = item.text,
                        attachmentLabels = item.attachments
                    )

                    // The mode follows streaming: INTERRUPT while a stream runs, otherwise QUEUE.
                    // Status becomes SENDING and attempts grows by one, e.g. 2 becomes 3.
                    val eagerItem = item.copy(busySendMode = if (isStreaming) BusySendMode.INTERRUPT else BusySendMode.QUEUE, status = QueueStatus.SENDING, attempts = item.attempts + 1)
                    // The untouched original item is passed last, next to the eager copy.
                    val cn = PendingSend(eagerItem, optimisticUser, isStreaming, item.sessionId, profileId, item.hostKey, requestGeneration, vm.sendGeneration, item)
                    vm.startSend(cn)
                }
            }

                // Kind 1 jumps the timeline to an entry. The argument is a number.
                1 -> {
                    val count = (o as Number).toInt()

                val vm = receiver as ChatViewModel
                // A count of zero or less, or no open session, does nothing.
                if (count <= 0) return Unit
                val cs = vm.uiState.value.sessionId ?: return Unit
                val config = vm.requestGeneration
                val token = AppHolder.session.token.value
                // Each jump takes a fresh number, e.g. counter 4 gives 5. It is recorded as the
                // active request and passed to TimelineFetch.
                val nextVersion = vm.timelineRequestCounter + 1
                vm.timelineRequestCounter = nextVersion
                vm.activeTimelineRequest = nextVersion
                // The previous timeline job is handed e(null) before its field is replaced below.
                vm.timelineJob?.e(null)
                // The jump target is stored in state before the new fetch is started.
                vm.timelineState.update { s ->
                    s.copy(jumpTargetIndex = count)
                }
                val cm = TimelineFetch(config, vm, cs, token, nextVersion, 1)
                vm.timelineJob = t31.v(t31.s(vm), null, TimelineJumpTask(vm, cm, cs, count, token, null), 3)
                }
                // Kind 2 sets reasoning text on the stream state and, when a draft exists, on the
                // draft too, and marks reasoning active.
                2 -> {
                    val content = o as String
                (receiver as ChatStreamController).streamState.update { state -> state.copy(
                    draftAssistant = state.draftAssistant?.copy(reasoningText = content),
                    isReasoning = true,
                    reasoningText = content
                ) }
                }
                // Kind 3 records the argument as the stream error message and sets the error flag.
                3 -> {
                    val chunk = o as String
                (receiver as ChatStreamController).streamState.update { state -> state.copy(hasError = true, errorMessage = chunk) }
                }
                // Kind 4 replaces the assistant draft's content with the argument.
                4 -> {
                    val content = o as String
                val vm = receiver as ChatStreamController
                vm.streamState.update { state ->
                    val draft = state.draftAssistant
                    val updated = if (draft != null) {
                        // A blank draft reasoning text falls back to the state's text. For
                        // example, a draft "" with state "thinking" keeps "thinking".
                        val effectiveReasoning = if (draft.reasoningText.isBlank()) state.reasoningText else draft.reasoningText
                        draft.copy(content = content, reasoningText = effectiveReasoning)
                    } else {
                        // With no draft yet, a new streaming assistant message is created that
                        // carries the current reasoning text.
                        ChatMessage(
                            role = MessageRole.ASSISTANT,
                            content = content,
                            reasoningText = state.reasoningText,
                            isStreaming = true
                        )
                    }
                    // Receiving content clears any earlier error flag.
                    state.copy(draftAssistant = updated, hasError = false)
                }
                // Every content update also marks the chat as sending.
                vm.chatState.update { state -> state.copy(isSending = true) }
                }
                // Kinds 5 to 10 make the same call and return its result instead of Unit.
                5 -> return ChatViewModel.handleTextAction(receiver as ChatViewModel, o as String)
                6 -> return ChatViewModel.handleTextAction(receiver as ChatViewModel, o as String)
                7 -> return ChatViewModel.handleTextAction(receiver as ChatViewModel, o as String)
                8 -> return ChatViewModel.handleTextAction(receiver as ChatViewModel, o as String)
                9 -> return ChatViewModel.handleTextAction(receiver as ChatViewModel, o as String)
                10 -> return ChatViewModel.handleTextAction(receiver as ChatViewModel, o as String)
                // Kind 11 resets every field of one category to its default. The argument is the
                // category name.
                11 -> {
                    val cat = o as String
                val vm = receiver as ConfigEditorViewModel
                val current = vm.editedValues
                val st = vm.state.value
                // Nothing happens until both schema and defaults are loaded.
                val schema = st.schema ?: return Unit
                val defaults = st.defaults ?: return Unit
                // Fields with no category are treated as "general".
                val inCat = schema.fields.filterValues { (it.category ?: "general") == cat }.keys
                // A copy of maps is edited, not the map in state. A null maps stays null.
                val newCustom = st.maps?.let { LinkedHashMap(it) }
                var reset = 0
                inCat.forEach { key ->
                    val d = defaults[key]
                    if (d != null) {
                        current[key] = d
                        newCustom?.put(key, d)
                        reset++
                    }
                }
                // modifiedKeys is rebuilt from all edited keys, not just this category's.
                vm.state.update { s -> s.copy(maps = newCustom ?: s.maps, modifiedKeys = current.keys.toSet()) }
                // The status appears only when something was reset, e.g. 3 gives "Reset 3 field(s)
                // to defaults (tap Save to apply)".
                if (reset > 0) vm.state.update { s -> s.copy(navStatus = "Reset $reset field(s) to defaults (tap Save to apply)") }
                }
                12 -> (receiver as ConfigEditorViewModel).state.update { s -> s.copy(navFilter = o as String) }
                13 -> (receiver as ConfigEditorViewModel).state.update { s -> s.copy(navQuery = o as String) }
                // Kind 14 resets a single field to its default. A missing default leaves
                // everything unchanged.
                14 -> {
                    val key = o as String
                    val vm = receiver as ConfigEditorViewModel
                    val defaults = vm.state.value.defaults ?: return Unit
                    val d = defaults[key] ?: return Unit
                    vm.editedValues[key] = d
                    vm.state.update { s -> s.copy(maps = s.maps?.let { LinkedHashMap(it).apply { put(key, d) } }, modifiedKeys = vm.editedValues.keys.toSet()) }
                }
                // Kind 15 stores qu2.c("") as the field's edited value and in a copy of maps.
                15 -> {
                    val key = o as String
                    val vm = receiver as ConfigEditorViewModel
                    val blank = qu2.c("")
                    vm.editedValues[key] = blank
                    vm.state.update { s -> s.copy(maps = s.maps?.let { LinkedHashMap(it).apply { put(key, blank) } }, modifiedKeys = vm.editedValues.keys.toSet()) }
                }
                16 -> (receiver as ConfigEditorViewModel).state.update { s -> s.copy(navSelected = o as String) }
                17 -> (receiver as ImportViewModel).state.update { s -> s.copy(pendingText = o as String) }
                // Kind 18 stores the trimmed input. hr3.D's failure message becomes parseError,
                // which is null when parsing succeeds. The parsed value itself is not kept.
                18 -> {
                    val q = o as String
                val vm = receiver as ImportViewModel
                val trimmed = q.trim()
                val parsed = runCatching { hr3.D(trimmed) }
                vm.state.update { s -> s.copy(jsonInput = trimmed, parseError = parsed.exceptionOrNull()?.message) }
                }
                // Kind 19 stores the draft already trimmed.
                19 -> (receiver as ImportViewModel).state.update { s -> s.copy(jsonDraft = (o as String).trim()) }
                20 -> {
                    val nextRaw = o as String
                (receiver as SessionSettingsViewModel).state.update { state ->
                    state.copy(
                        searchText = nextRaw,
                    )
                }
                }

                21 -> (receiver as SessionSettingsViewModel).state.update { state ->
                    state.copy(
                        modelName = o as String,
                    )
                }

                22 ->{
                    (receiver as SessionSettingsViewModel).state.update { state ->
                        state.copy(
                            sessionTitle = o as String,
                        )
                    }
                }

                // Kind 23 passes the text to PromptViewModel.send with the fixed value 2.
                23 -> PromptViewModel.send(receiver as PromptViewModel, o as String, 2)
                24 -> (receiver as PromptViewModel).state.update { s ->
                    s.copy(draftText = o as String)
                }

                25 -> {
                    val t = o as Throwable
                (receiver as ut2).l(t)
                }
                // Kinds 26 to 28 are the only ones whose constructor metadata names
                // SessionListViewModel.
                26 -> (receiver as SessionListViewModel).setIncludeArchived(o as Boolean)
                27 -> (receiver as SessionListViewModel).setGroupRunning(o as Boolean)
                // Kind 28 launches the orchestration update as a task instead of applying it here.
                28 -> {
                    val update = o as OrchestrationSettingsUpdate
                val vm = receiver as SessionListViewModel
                t31.v(t31.s(vm), null, OrchestrationUpdateTask(vm, update, null, 20), 3)
                }
                else -> (receiver as FilterViewModel).state.update { s -> s.copy(query = o as String) }
            }
            // Every branch that does not return earlier ends here with Unit.
            return Unit
        }

    }
