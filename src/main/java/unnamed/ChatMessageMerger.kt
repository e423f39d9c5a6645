package unnamed

import com.m57.hermescontrol.ui.chat.ChatMessage
import com.m57.hermescontrol.ui.chat.MessageRole

/**
 * confirmedIds is read only while relabeling on the restored path. incoming, prependLocal and
 * hiddenIds are read only on the other path.
 */
internal class ChatMessageMerger(
    private val source: Function1Callback,
    private val snapshot: ChatUiState,
    private val mergeRestored: Boolean,
    private val incoming: List<ChatMessage>,
    private val prependLocal: Boolean,
    private val confirmedIds: LinkedHashSet<String>,
    private val hiddenIds: Set<String>,
) {
    fun merge(): Triple<List<ChatMessage>, List<ChatMessage>, Collection<*>> {
        val existing = snapshot.messages
        // source receives the current messages, and its output is relabeled below and returned as
        // the first element of the result.
        var unlabeled: List<ChatMessage> = source.invoke(existing)
        val existingById = existing.associateBy { it.id }
        if (mergeRestored) {
            unlabeled = unlabeled.map { item ->
                val existingMessage = existingById[item.id]
                val pending = MessageProvenance.LOCAL_PENDING
                // A message counts as historical cache only when no existing message holds its id,
                // or the holder is itself cached. It must also not be a local notice or pending,
                // and must either have a rest id or not come from the user, so a user message
                // without a rest id never becomes historical.
                val historical = (existingMessage == null || existingMessage.isHistoricalCache) &&
                    !ChatHistoryUtils.isLocalNotice(item) &&
                    item.messageProvenance != pending &&
                    (ChatUiUtils.restIdOf(item) != null || item.role != MessageRole.USER)
                // user messages without a server id stay unconfirmed until their id is confirmed
                val unconfirmed = if (item.role == MessageRole.USER &&
                    ChatUiUtils.restIdOf(item) == null &&
                    !ChatHistoryUtils.isLocalNotice(item) &&
                    item.messageProvenance != pending
                ) {
                    if (!confirmedIds.contains(item.id)) {
                        // A new id defaults to unconfirmed, while a known one keeps its previous
                        // flag. For example, an already shown id whose flag is false stays false
                        // even before it is confirmed.
                        existingById[item.id]?.isRestoredUnconfirmed ?: true
                    } else {
                        false
                    }
                } else {
                    false
                }
                item.copy(isHistoricalCache = historical, isRestoredUnconfirmed = unconfirmed)
            }
        }
        val merged: List<ChatMessage> = if (mergeRestored) {
            val currentById = existing.associateBy { it.id }
            // Carries over a rest id already held by the existing message with the same id. New
            // items, and items whose existing copy has no rest id, pass through unchanged.
            val withRestIds = unlabeled.map { item ->
                currentById[item.id]?.restId?.let { item.copy(restId = it) } ?: item
            }
            val mergedRest = ChatHistoryUtils.mergeRestMessages(withRestIds, false)
            // matches is parallel to mergedRest: entry i is the existing message paired with
            // mergedRest[i], or null when none was found. The order map and the unmatched filter
            // further down rely on the same indexing.
            val matches = ChatHistoryUtils.matchMessages(mergedRest, existing, false, 12)
            val mergedMessages = mergedRest.mapIndexedNotNull { index, message ->
                val match = matches[index] ?: return@mapIndexedNotNull null
                // Assistant text goes to whichever side supersedes the other, and the existing
                // copy is checked first. Null means neither side supersedes, so the base content
                // is kept.
                val preferredContent = if (match.role == MessageRole.ASSISTANT &&
                    LayoutPolicy.normalizedOrNull(match.content) != null &&
                    LayoutPolicy.supersedes(match.content, message.content)
                ) {
                    match.content
                } else if (message.role == MessageRole.ASSISTANT &&
                    LayoutPolicy.normalizedOrNull(message.content) != null &&
                    LayoutPolicy.supersedes(message.content, match.content)
                ) {
                    message.content
                } else {
                    null
                }
                val base = if (message.isHistoricalCache && ChatUiUtils.restIdOf(match) != null) {
                    // server copy of a cached message: keep the details only the cache has
                    match.copy(
                        toolName = match.toolName ?: message.toolName,
                        toolCallId = if (match.toolCallId.isNullOrBlank()) message.toolCallId else match.toolCallId,
                        attachments = match.attachments ?: message.attachments,
                        finishTimestamp = match.finishTimestamp ?: message.finishTimestamp,
                        tokenCount = match.tokenCount ?: message.tokenCount,
                        tps = match.tps ?: message.tps,
                    )
                } else if (match.id.startsWith("rest-") && !message.id.startsWith("rest-")) {
                    // An existing entry whose id starts with rest- yields to an incoming message
                    // with a local id, though the id is still replaced by the match id below.
                    message
                } else {
                    match
                }
                val attachments = if (base.role == MessageRole.USER) {
                    base.attachments?.takeIf { it.isNotEmpty() } ?: message.attachments
                } else {
                    base.attachments
                }
                // The entry is keyed by the existing id, and the merged copy takes that id too, so
                // refreshed messages replace their existing entries in place. The unconfirmed flag
                // survives only when both sides carry it and neither has a rest id.
                Pair(
                    match.id,
                    base.copy(
                        id = match.id,
                        content = preferredContent ?: base.content,
                        attachments = attachments,
                        displayKind = match.displayKind ?: message.displayKind,
                        completionId = match.completionId ?: message.completionId,
                        restId = ChatUiUtils.restIdOf(match) ?: ChatUiUtils.restIdOf(message),
                        isRestoredUnconfirmed = match.isRestoredUnconfirmed && message.isRestoredUnconfirmed &&
                            ChatUiUtils.restIdOf(match) == null && ChatUiUtils.restIdOf(message) == null,
                        serverRowId = match.serverRowId ?: message.serverRowId,
                        reactions = message.reactions.ifEmpty { match.reactions },
                    ),
                )
            }.toMap()
            // Maps each matched existing id to the order value of its incoming counterpart.
            // Unmatched entries and those without an order value are left out, so order hints
            // exist only for paired messages.
            val restOrderById = mergedRest.indices.mapNotNull { index ->
                val id = matches[index]?.id ?: return@mapNotNull null
                val order = ChatHistoryUtils.orderValueOf(mergedRest[index]) ?: return@mapNotNull null
                Pair(id, order.toLong())
            }.toMap()
            val refreshedExisting = existing.map { mergedMessages[it.id] ?: it }
            // These are incoming messages that paired with nothing. They are placed ahead of the
            // refreshed existing list before deduplication.
            val localMessagesOnly = mergedRest.filterIndexed { index, _ -> matches[index] == null }
            ChatHistoryUtils.blankRepeatedReasoning(
                ChatHistoryUtils.computeDisplayOrders(
                    ChatHistoryUtils.dedupeById(localMessagesOnly + refreshedExisting),
                    existing + mergedRest,
                    restOrderById,
                    null,
                ),
            )
        } else {
            // The local candidates are the incoming messages followed by the existing ones,
            // deduplicated together.
            val localMessages = incoming + existing
            val histAll = ChatHistoryUtils.dedupeById(unlabeled)
            val localAll = ChatHistoryUtils.dedupeById(localMessages)
            // Unlike the restored path, the third argument follows prependLocal and the match
            // argument is 4 rather than 12.
            val matches = ChatHistoryUtils.matchMessages(histAll, localAll, !prependLocal, 4)
            val correlatedIds = matches.mapNotNull { it?.id }.toSet()
            val mergedHistory = histAll.mapIndexed { index, histMsg ->
                val localMsg = matches[index]
                // For a matched user message the local copy stays the base and both flags are
                // cleared. History text replaces local text only when the local copy is cached and
                // history carries attachments. A rest id equal to the local id is dropped.
                if (localMsg != null && localMsg.role == MessageRole.USER) {
                    val attachments = localMsg.attachments?.takeIf { it.isNotEmpty() } ?: histMsg.attachments
                    val preferHistoryContent = localMsg.isHistoricalCache && !histMsg.attachments.isNullOrEmpty()
                    localMsg.copy(
                        content = if (preferHistoryContent) histMsg.content else localMsg.content,
                        attachments = attachments,
                        displayKind = histMsg.displayKind ?: localMsg.displayKind,
                        restId = (ChatUiUtils.restIdOf(histMsg) ?: ChatUiUtils.restIdOf(localMsg))
                            ?.takeIf { it != localMsg.id },
                        isHistoricalCache = false,
                        isRestoredUnconfirmed = false,
                        serverRowId = histMsg.serverRowId ?: localMsg.serverRowId,
                        reactions = histMsg.reactions.ifEmpty { localMsg.reactions },
                    )
                } else if (localMsg != null && !localMsg.id.startsWith("rest-")) {
                    // A matched non-user message takes most fields from history with local values
                    // as fallbacks, but it keeps the local id. Local assistant text wins only if
                    // it supersedes the history text.
                    localMsg.copy(
                        content = if (localMsg.role == MessageRole.ASSISTANT &&
                            LayoutPolicy.normalizedOrNull(localMsg.content) != null &&
                            LayoutPolicy.supersedes(localMsg.content, histMsg.content)
                        ) {
                            localMsg.content
                        } else {
                            histMsg.content
                        },
                        reasoningText = if (histMsg.reasoningText.isNullOrBlank()) localMsg.reasoningText else histMsg.reasoningText,
                        timestamp = histMsg.timestamp,
                        isStreaming = histMsg.isStreaming,
                        toolName = histMsg.toolName ?: localMsg.toolName,
                        toolStatus = histMsg.toolStatus ?: localMsg.toolStatus,
                        toolCallId = if (histMsg.toolCallId.isNullOrBlank()) localMsg.toolCallId else histMsg.toolCallId,
                        attachments = histMsg.attachments ?: localMsg.attachments,
                        displayKind = histMsg.displayKind ?: localMsg.displayKind,
                        tokenCount = histMsg.tokenCount ?: localMsg.tokenCount,
                        completionId = histMsg.completionId ?: localMsg.completionId,
                        restId = ChatUiUtils.restIdOf(histMsg) ?: ChatUiUtils.restIdOf(localMsg),
                        isHistoricalCache = false,
                        isRestoredUnconfirmed = false,
                        serverRowId = histMsg.serverRowId ?: localMsg.serverRowId,
                        reactions = histMsg.reactions.ifEmpty { localMsg.reactions },
                    )
                } else {
                    // This branch runs when there is no match, or when the match has a rest- id,
                    // so the history message keeps its own id.
                    histMsg.copy(
                        content = if (histMsg.role == MessageRole.ASSISTANT && localMsg != null &&
                            LayoutPolicy.normalizedOrNull(localMsg.content) != null &&
                            LayoutPolicy.supersedes(localMsg.content, histMsg.content)
                        ) {
                            localMsg.content
                        } else {
                            histMsg.content
                        },
                        completionId = histMsg.completionId ?: localMsg?.completionId,
                        isHistoricalCache = false,
                        isRestoredUnconfirmed = false,
                    )
                }
            }
            // Example: history [h1, h2] with unmatched local [l1] gives [h1', h2', l1] when
            // prependLocal is false and [l1, h1', h2'] when it is true.
            val combined = if (!prependLocal) {
                val unmatchedLocal = localAll.filter { !correlatedIds.contains(it.id) }
                mergedHistory + unmatchedLocal
            } else {
                val unmatchedLocal = localAll.filter { !correlatedIds.contains(it.id) }
                unmatchedLocal + mergedHistory
            }
            val restOrderById = histAll.indices.mapNotNull { index ->
                val id = matches[index]?.id ?: return@mapNotNull null
                val order = ChatHistoryUtils.orderValueOf(histAll[index]) ?: return@mapNotNull null
                Pair(id, order.toLong())
            }.toMap()
            // Here display orders are computed before mergeRestMessages, with localAll passed both
            // as the reference list and as the final argument. The restored path runs these steps
            // in the reverse order.
            val ordered = ChatHistoryUtils.blankRepeatedReasoning(
                ChatHistoryUtils.mergeRestMessages(
                    ChatHistoryUtils.computeDisplayOrders(combined, localAll, restOrderById, localAll),
                    true,
                ),
            )
            // hidden messages are dropped unless the server already knows them
            ordered.filterNot { hiddenIds.contains(it.id) && ChatUiUtils.restIdOf(it) == null }
        }
        // List equality is structural, so when the merge changes nothing, the existing instance
        // itself is returned rather than an equal copy.
        val messagesWithTitles = if (merged != existing) merged else existing
        val parsedTodos = ChatUiUtils.parseTodoItems(merged)
        val todos = if (parsedTodos.isEmpty()) snapshot.todos else parsedTodos
        // The first element is the relabeled source output, not the merged list.
        return Triple(unlabeled, messagesWithTitles, todos)
    }
}
