/*
 * Turns slash-command text typed in a chat into a local user message and then into the matching
 * action. Actions include repository calls on ioDispatcher, flag changes in _uiState, calls into
 * ChatStreamer, outbox inserts, or forwarding the raw text as a slash command. handleCommand maps
 * the first word to a command object and appends the echoed ChatMessage to _uiState. It persists
 * that message unless the command is a queue, then branches on the command type. Some branches
 * read activeSessionId and others _uiState.sessionId, so both must be kept in step by the rest of
 * the class.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.BusySendMode
import com.m57.hermescontrol.data.model.reasoningSupport
import com.m57.hermescontrol.ui.chat.ChatMessage
import com.m57.hermescontrol.ui.chat.MessageRole
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SessionMessagesViewModel(
    val ioDispatcher: CoroutineDispatcher,
    val outboxController: OutboxController,
    val repository: SidecarRepositoryContract,
    val actionCounter: SessionActionCounter,
    val commandParser: CommandParser,
    val chatStreamer: ChatStreamer
) : BaseViewModel() {
    /**
     * Read into the fork request at command time so the repository gets the generation current
     * when /fork was typed.
     */
    var sessionGeneration: Long = 0L
    var lastActivityAt: Long = 0L
    var activeSessionId: String? = null
    var draftJob: DraftHandle? = null
    var historyLoaded: Boolean = false
    var streamJob: JobHandle? = null
    var pendingDraftText: String? = null
    var streamStartedAt: Long = 0L
    var lastStreamEventAt: Long = 0L
    /**
     * Makes /queue store the prompt as QUEUED instead of sending it right away.
     */
    var isStreaming: Boolean = false
    val _uiState = MutableStateFlow(ChatUiState())
    val pendingRequests = ConcurrentHashMap<String, Any>()
    val pendingIds: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()

    // ── Slash command handling ───────────────────────────────────────────────

    fun handleCommand(input: String) {
        // Only the first space splits the verb, and it is lowercased, so "/NEW now" gives "/new".
        // A leading space yields an empty verb, which falls to NoOpCommand.
        val verb = input.split(" ", limit = 2)[0].lowercase()

        // Each argument is the text after the first space, trimmed, or "" when there is none. For
        // /queue a blank argument falls back to the whole input, so a bare "/queue" gets query
        // "/queue".
        val command = when (verb) {
            "/new" -> NewCommand
            "/stop" -> StopCommand
            "/model" -> ModelCommand
            "/fork", "/branch" -> ForkCommand
            "/undo" -> UndoCommand(input.split(" ", limit = 2).getOrNull(1)?.trim() ?: "")
            "/reasoning" -> ReasoningCommand(input.split(" ", limit = 2).getOrNull(1)?.trim() ?: "")
            "/interrupt" -> InterruptCommand
            "/btw" -> SideQuestionCommand(input.split(" ", limit = 2).getOrNull(1)?.trim() ?: "")
            "/history", "/resume" -> HistoryCommand
            "/queue", "/q" -> QueueCommand((input.split(" ", limit = 2).getOrNull(1)?.trim() ?: "").ifBlank { input })
            "/update" -> ReleaseCheck
            "/compress", "/compact" -> CompressCommand(instructions = input.split(" ", limit = 2).getOrNull(1)?.trim() ?: "")
            else -> NoOpCommand // sent on as a slash command
        }

        when (command) {
            is SideQuestionCommand -> {
                // Side questions return before any chat message is added, persisted or counted.
                sendSideQuestion(command.question)
                return
            }
            else -> { /* fall through to regular send behavior */ }
        }

        // Regular command pill styling
        val sendContent = when (command) {
            is QueueCommand -> command.query
            else -> input
        }
        // LOCAL_PENDING is used only when /queue had a real argument, e.g. "/queue hi" gives query
        // "hi", which differs from the input.
        val fallbackCopy = if (command is QueueCommand && sendContent != input) {
            PromptStatus.LOCAL_PENDING
        } else {
            PromptStatus.UNKNOWN
        }
        // A zero or negative estimate is stored as null rather than as a count.
        val tokenCount = TokenEstimator.estimate(sendContent)
        val commandMessage = ChatMessage(
            role = MessageRole.USER,
            content = sendContent,
            tokenCount = tokenCount.takeIf { it > 0 },
            fallbackCopy = fallbackCopy
        )
        val sid = _uiState.value.sessionId
        _uiState.update { it.copy(messages = it.messages + commandMessage) }
        // Queue messages are not persisted here; the queue branch persists or sends them itself
        // depending on streaming state.
        if (sid != null && command !is QueueCommand) {
            viewModelScope.launch(ioDispatcher) {
                repository.appendCommandMessage(sid, commandMessage)
            }
        }

        when (command) {
            is UndoCommand -> {
                // Undo returns before the mobile check and before logging, so /undo is never
                // blocked and never counted.
                undo(command.steps)
                return
            }
            else -> { /* handled below or passes through */ }
        }

        // ── Check disallowed commands (mobile) ─────────────────────────────
        if (verb in DisallowedCommands.FORBIDDEN) {
            // The echoed message has already been added and persisted. The feedback keeps the
            // typed casing, e.g. "/Foo x" gives "/Foo is not supported on mobile".
            addLocalFeedback("${input.split(" ", limit = 2)[0]} is not supported on mobile")
            return
        }

        // ── Record the command ─────────────────────────────────────────────
        viewModelScope.launch {
            // Fire-and-forget on the default scope dispatcher; the branches below do not wait for
            // it.
            actionCounter.logAction(verb)
        }

        // ── Interrupt ──────────────────────────────────────────────────────
        if (command is InterruptCommand) {
            // Interrupt only flushes pending work; unlike /stop it makes no repository call.
            flushPending()
            return
        }

        // ── Stop ───────────────────────────────────────────────────────────
        if (command is StopCommand) {
            flushPending()
            viewModelScope.launch(ioDispatcher) {
                repository.stopAgent()
            }
            return
        }

        // ── New Chat ───────────────────────────────────────────────────────
        if (command is NewCommand) {
            // Bot Chats are one continuous conversation. /new there must not
            // wipe the session and prime a throwaway chat — redirect to compact.
            if (_uiState.value.chatType.equals("Bot Chat", ignoreCase = true)) {
                // A blank session id counts as no session, so the bot chat is treated like a fresh
                // one.
                val existingBotSessionId = _uiState.value.sessionId?.takeIf { it.isNotBlank() }
                if (existingBotSessionId == null) {
                    setBusy(true)
                } else {
                    addLocalFeedback(
                        "Bot chats are one continuous conversation — compacting instead. " +
                            "For a throwaway session, create a standard chat."
                    )
                    // An existing bot session is compacted via a forwarded "/compact" instead of
                    // being reset.
                    sendSlashCommand("/compact")
                }
                return
            }
            setBusy(true)
            return
        }

        // ── Fork Session ─────────────────────────────────────────────────
        if (command is ForkCommand) {
            val currentId = activeSessionId
            if (currentId == null) {
                addLocalFeedback("No active session. Use `/new` to create one.")
                return
            }
            // Everything after the verb, trimmed, is the message id; an empty remainder becomes
            // null.
            val messageId = input.split(" ", limit = 2).getOrNull(1)?.trim()?.ifEmpty { null }
            val request = ForkRequest(currentId, messageId)
            val generation = sessionGeneration
            viewModelScope.launch(ioDispatcher) {
                repository.branchSession(request, generation)
            }
            return
        }

        // ── Model picker ───────────────────────────────────────────────────
        if (command is ModelCommand) {
            chatStreamer.handleModelCommand(input, false)
            return
        }

        // ── Reasoning control ───────────────────────────────────────────────
        if (command is ReasoningCommand) {
            val arg = command.level
            val sid = activeSessionId
            if (sid.isNullOrBlank()) {
                addLocalFeedback("Reasoning controls require an active session.")
                return
            }

            // For "/reasoning high -g", words are ["high", "-g"], explicitMode becomes "global"
            // and levelWords is ["high"].
            val words = arg.trim().split(Regex("\\s+")).filter { it.isNotBlank() }
            // The last scope flag wins; every other word is part of the level
            var explicitMode: String? = null
            val levelWords = ArrayList<String>()
            for (word in words) {
                when (word.lowercase()) {
                    "global", "-g", "--global" -> explicitMode = "global"
                    "session", "--session", "-s" -> explicitMode = "session"
                    else -> levelWords.add(word)
                }
            }
            // Null when no level words remain, e.g. for "/reasoning" or "/reasoning -s".
            val invocation = levelWords.takeIf { it.isNotEmpty() }?.let {
                OptionsWrapper(it.joinToString(" "), explicitMode)
            }
            // With no level given, the available options are loaded instead of a level being
            // changed.
            if (invocation == null) {
                viewModelScope.launch(ioDispatcher) {
                    loadReasoningOptions(sessionId = sid)
                }
                return
            }
            // From here, level is compared with "global" and mode is the normalized text checked
            // against REASONING_LEVELS.
            val level = invocation.scope
            val mode = invocation.level.trim().lowercase()
            if (mode !in REASONING_LEVELS) {
                viewModelScope.launch(ioDispatcher) {
                    showReasoningSelectionError(sid, invocation)
                }
                return
            }
            // Capability checks are skipped for global scope. Null capabilities pass, since only
            // an explicit false blocks.
            if (level != "global") {
                val currentModel = _uiState.value.modelCapabilities
                if (currentModel?.reasoningSupport == false) {
                    addLocalFeedback("Reasoning is not supported for the current model.")
                    return
                }
            }
            if (mode == "none" && level != "global") {
                val currentModel = _uiState.value.modelCapabilities
                if (currentModel?.can_disable_reasoning == false) {
                    addLocalFeedback("Reasoning cannot be disabled for this model (always on).")
                    return
                }
            }
            // A null scope is sent as "session", and the last argument is true for every scope
            // except "global".
            chatStreamer.setReasoningLevel(mode, level ?: "session", level != "global")
            return
        }

        // ── Update check ───────────────────────────────────────────────────
        if (command is ReleaseCheck) {
            _uiState.update { it.copy(showUpdatePrompt = true) }
            return
        }

        // ── Session history picker ──────────────────────────────────────────
        if (command is HistoryCommand) {
            _uiState.update { it.copy(showSessionPicker = true) }
            return
        }

        // ── Queue ───────────────────────────────────────────────────────────
        if (command is QueueCommand) {
            // Recomputed from the raw input, so a bare "/queue" is blank here even though its
            // query was the whole input. The echoed message stays in the list.
            val queueContent = input.split(" ", limit = 2).getOrNull(1)?.trim() ?: ""
            if (queueContent.isBlank()) {
                addLocalFeedback("usage: /queue <prompt>")
                return
            }
            // Returns without feedback if either id is missing, leaving the echoed message in
            // place.
            val sid = _uiState.value.sessionId ?: return
            val session = activeSessionId ?: return
            // Queued when streaming or when an outbox entry for this scope and session is already
            // SENDING; otherwise it is inserted as SENDING and sent right away.
            val shouldQueue = isStreaming ||
                outboxController.pendingPrompts().any { it.scopeKey == currentScopeKey() && it.sessionId == sid && it.status == OutboxStatus.SENDING }
            try {
                outboxController.insert(
                    QueuedMessage(
                        offlinePromptId = commandMessage.id,
                        scopeKey = currentScopeKey(),
                        sessionId = sid,
                        text = queueContent,
                        busyMode = BusySendMode.QUEUE,
                        status = if (shouldQueue) OutboxStatus.QUEUED else OutboxStatus.SENDING
                    )
                )
            } catch (e: Exception) {
                // On insert failure the echoed message is taken back out and an error is shown, so
                // the list holds no undeliverable prompt.
                removeMessage(commandMessage.id)
                _uiState.update {
                    it.copy(errorMessage = "Could not save message for delivery")
                }
                return
            }
            // Runs only after a successful insert, so pending state reflects the new outbox entry.
            updatePendingState()
            if (shouldQueue) {
                viewModelScope.launch(ioDispatcher) {
                    // In the queued case the message is only persisted; no send is issued from
                    // here.
                    repository.appendMessage(sid, commandMessage)
                }
                return
            }
            // Sends immediately with the local message reused as the outbox id and QUEUE busy
            // mode.
            enqueueSend(
                input = queueContent,
                files = emptyList(),
                forcePriority = false,
                sid = sid,
                session = session,
                localMessage = commandMessage,
                busyMode = BusySendMode.QUEUE,
                commandName = null
            )
            return
        }

        // ── Compress / Compact (summarize context) ──────────────────────────
        if (command is CompressCommand) {
            val instructions = command.instructions
            // Falls back to the UI state's session id when no active session is set.
            val sid = activeSessionId ?: _uiState.value.sessionId
            if (sid == null) {
                addLocalFeedback("No active session to compress.")
                return
            }
            // While isCompressing is set, a repeated /compress adds only its echoed message and
            // starts no second compaction.
            if (_uiState.value.isCompressing) return
            _uiState.update { it.copy(isCompressing = true, compressionStatus = "⏳ Compressing context...") }
            viewModelScope.launch(ioDispatcher) {
                repository.compactSession(sid, instructions)
            }
            return
        }

        // Unknown verbs are forwarded unchanged as slash commands.
        if (command is NoOpCommand) {
            sendSlashCommand(input)
            return
        }
        // Every command built above has a branch earlier, so this is reached only if the mapping
        // gains a type without one.
        throw NoWhenBranchMatchedException()
    }

    // ── Session management ───────────────────────────────────────────────────

    fun undo(steps: String) {
        // Uses activeSessionId, not the UI state's session id.
        val sid = activeSessionId
        if (sid == null) {
            addLocalFeedback("No active session to undo.")
            return
        }

        viewModelScope.launch(ioDispatcher) {
            // Both calls run in order in one coroutine, so the agent is stopped before the undo
            // request goes out.
            repository.stopAgent()
            repository.undo(sid, steps)
        }
    }

}
