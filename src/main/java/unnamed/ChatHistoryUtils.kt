/*
 * Reconciles chat message lists: it drops duplicate ids, pairs server copies with local ones,
 * folds each pair into one message and orders the result for display. mergeRestMessages drives the
 * pairing through dedupeById and matchMessages. The pair rules in matchMessages fall back through
 * row id, server key, completion id, tool call, trimmed text and normalizeForMatch, which uses the
 * two strip functions and the shared patterns. computeDisplayOrders relies on orderValueOf and
 * isLocalNotice to place local messages among server-ordered ones. The list functions build new
 * lists and leave their input unchanged.
 */
package unnamed

import com.m57.hermescontrol.ui.chat.ChatMessage
import com.m57.hermescontrol.ui.chat.MessageRole

object ChatHistoryUtils {
    /**
     * Finds the separator line that opens an attached context block, either at the very start of
     * the text or right after a newline; stripAttachedContext only looks at its first match.
     */
    @JvmField
    val attachedContextPattern = RegexPattern("(?:^|\\n)--- Attached Context ---\\s*\\n")

    @JvmField
    val mentionPattern = RegexPattern("@(file|folder|url|image|tool|terminal):(?:\"[^\"\\n]+\"|'[^'\\n]+'|`[^`\\n]+`|\\S+)")

    /**
     * Matches an opening out-of-band marker with any tail up to its closing bracket, plus the
     * whitespace after it; stripOutOfBandMarker accepts it only at the start of the text.
     */
    @JvmField
    val outOfBandPattern = RegexPattern("\\[OUT-OF-BAND USER MESSAGE[^\\n\\]]*\\]\\s*", 0)

    /**
     * Matches the closing marker together with the whitespace before it, so the kept text ends on
     * its own last character.
     */
    @JvmField
    val outOfBandEndPattern = RegexPattern("\\s*\\[/OUT-OF-BAND USER MESSAGE\\]", 0)

    /** Builds a type-tagged key for a JSON value; object entries are sorted first. */
    @JvmStatic
    fun toComparisonKey(element: JsonElement?): String? {
        if (element != null) {
            // Object entries are sorted before being joined with '|', while arrays keep their
            // element order and are joined with ','.
            if (element is JsonObject) {
                return CollectionJoiner.joinToString(
                    CollectionJoiner.sortedWith(element.content.entries, EntryComparator(8)),
                    "|", null, null, ChatStateMapper(17), 30
                )
            }
            if (element is JsonArray) {
                return CollectionJoiner.joinToString(element, ",", null, null, ChatStateMapper(18), 30)
            }
            if (element is JsonPrimitive) {
                val s = element.content
                // Numeric content gets a number tag: "3" and "3.0" both parse to 3.0, equal their
                // truncation and take the integer branch with 3, while "2.5" gives "d2.5" and
                // 1e20, beyond the Long range, fails the truncation test and gives "d1.0E20";
                // other content such as "abc" gives "sabc".
                val d = StringNumbers.toDoubleOrNull(s)
                if (d != null) {
                    val truncated = d.toLong().toDouble()
                    if (d == truncated) {
                        return BidiIsolationKt.withPrefix(d.toLong(), "i")
                    }
                    return "d$d"
                }
                return "s$s"
            }
        }
        // Reached for null and for any element that is not an object, array or primitive; after
        // the report the caller gets null.
        IllegalStateLogger.report()
        return null
    }

    /** Keeps the last message for each id, in first-seen order. */
    @JvmStatic
    fun dedupeById(list: List<ChatMessage>): List<ChatMessage> {
        // The map keeps the position where an id was first put but replaces its value on each
        // repeat, so [a1, b, a2] becomes [a2, b]; the capacity never drops below 16.
        val capacity = MapSizing.capacityFor(CollectionSizes.sizeOrDefault(list, 10))
        val map = LinkedHashMap<String, ChatMessage>(if (capacity < 16) 16 else capacity)
        for (message in list) {
            map.put(message.id, message)
        }
        return CollectionJoiner.toList(map.values)
    }

    /** Merges server ("rest-") copies into matching local messages and drops the matched server copies. */
    @JvmStatic
    fun mergeRestMessages(list: ArrayList<ChatMessage>, z: Boolean): List<ChatMessage> {
        // Ids starting with "rest-" (case-sensitive) mark server copies; every other message
        // counts as local.
        val dedupeById = dedupeById(list)
        val list2 = ArrayList<ChatMessage>()
        for (message in dedupeById) {
            if (StringExtensions.startsWith(message.id, "rest-", false)) {
                list2.add(message)
            }
        }
        val list3 = ArrayList<ChatMessage>()
        for (message in dedupeById) {
            if (!StringExtensions.startsWith(message.id, "rest-", false)) {
                list3.add(message)
            }
        }
        // With nothing on one side there is nothing to pair, so the deduplicated list is returned
        // as is.
        if (list2.isEmpty() || list3.isEmpty()) {
            return dedupeById
        }
        // Flag value 12 has bit 8 set, so matching runs lenient; the result has one slot per
        // server copy, holding its local counterpart or null.
        val matches = matchMessages(list2, list3, false, 12)!!
        val list4 = ArrayList<ChatMessage?>(CollectionSizes.sizeOrDefault(matches, 10))
        var n = 0
        for (match in matches) {
            val n2 = n + 1
            // The counter can only turn negative after integer overflow, which is reported instead
            // of being used as an index.
            if (n < 0) {
                CollectionUtils.throwIndexOverflow()
            }
            var accepted: ChatMessage? = null
            // Without z any counterpart is accepted; with z the two server keys must be equal by
            // areEqual, or both messages must carry the same non-null completion id.
            if (match != null && (!z || EqualityKt.areEqual(ChatUiUtils.serverKeyOf(list2[n]), ChatUiUtils.serverKeyOf(match))
                        || list2[n].completionId != null && EqualityKt.areEqual(list2[n].completionId, match.completionId))) {
                accepted = match
            }
            list4.add(accepted)
            n = n2
        }
        val list5 = ArrayList<Int>()
        for (index in CollectionUtils.indices(list2)) {
            if (list4[index] != null) {
                list5.add(index)
            }
        }
        val list6 = ArrayList<String>(CollectionSizes.sizeOrDefault(list5, 10))
        for (index in list5) {
            list6.add(list2[index].id)
        }
        // matchedIds holds the ids of server copies that found a counterpart; those copies are
        // left out of the output.
        val matchedIds = CollectionJoiner.toSet(list6)
        val list7 = ArrayList<ColorPair<String, ChatMessage>>()
        for (index in CollectionUtils.indices(list2)) {
            // restById maps each local counterpart's id to the server copy that matched it;
            // matchMessages claims a counterpart at most once, so no local id receives two copies.
            val pair = list4[index]?.let { ColorPair(it.id, list2[index]) }
            if (pair != null) {
                list7.add(pair)
            }
        }
        val restById = PairMaps.toMap(list7)
        val list8 = ArrayList<ChatMessage>()
        // The output keeps the deduplicated order minus matched server copies; unmatched server
        // copies stay as separate messages.
        for (message in dedupeById) {
            if (!matchedIds.contains(message.id)) {
                list8.add(message)
            }
        }
        val list9 = ArrayList<ChatMessage>(CollectionSizes.sizeOrDefault(list8, 10))
        for (message in list8) {
            var merged = message
            val restMessage = restById[message.id]
            if (restMessage != null) {
                // Local values win for row id, completion id and display kind, the server's
                // reactions win unless empty, and the local message takes the server key as restId
                // and loses its restored-unconfirmed flag.
                val restKey = ChatUiUtils.serverKeyOf(restMessage)
                val serverRowId = message.serverRowId ?: restMessage.serverRowId
                val reactions = if (restMessage.reactions.isEmpty()) message.reactions else restMessage.reactions
                val completionId = message.completionId ?: restMessage.completionId
                val displayKind = message.displayKind ?: restMessage.displayKind
                merged = message.copy(
                    displayKind = displayKind,
                    completionId = completionId,
                    restId = restKey,
                    isRestoredUnconfirmed = false,
                    serverRowId = serverRowId,
                    reactions = reactions
                )
            }
            list9.add(merged)
        }
        return list9
    }

    /** Order value taken from the server key; -1 for session start notices. */
    @JvmStatic
    fun orderValueOf(chatMessage: ChatMessage): Long? {
        // Session start notices sort at -1, ahead of every parsed server order, which cannot be
        // negative because the parsed text follows the last '-' or contains none.
        if (chatMessage.role == MessageRole.SYSTEM && (EqualityKt.areEqual(chatMessage.content, "Session created") || EqualityKt.areEqual(chatMessage.content, "Session branched"))) {
            return -1L
        }
        // Messages with a localOrder and no restId get no server order; the rest parse the text
        // after the last '-' of their server key in base 10, so "x-42" gives 42, a key without '-'
        // is parsed whole, and non-digits give null.
        if (chatMessage.localOrder == null || chatMessage.restId != null) {
            val g = ChatUiUtils.serverKeyOf(chatMessage)
            if (g != null) {
                return StringExtensions.toLongOrNull(10, StringJoiner.substringAfterLast(g, '-', g))
            }
        }
        return null
    }

    /** Computes sort orders for [list], placing local-only messages relative to server-ordered ones. */
    @JvmStatic
    fun computeDisplayOrders(list: List<ChatMessage>, list2: List<ChatMessage>, map: Map<String, Long>, list3: List<ChatMessage>?): ArrayList<ChatMessage> {
        val list4 = ArrayList<Long>()
        for (message in list) {
            val order = orderValueOf(message)
            if (order != null) {
                list4.add(order)
            }
        }
        // latestOrder is the largest order among messages in list, counting -1 session notices, or
        // -1 when none has an order.
        val latestOrder = CollectionJoiner.maxOrNull(list4) ?: -1L
        val list5 = ArrayList<Long>()
        for (message in list) {
            val order = orderValueOf(message)
            if (order != null) {
                list5.add(order)
            }
        }
        val list6 = ArrayList<Long>()
        for (order in list5) {
            if (order >= 0L) {
                list6.add(order)
            }
        }
        val earliestOrder = CollectionJoiner.minOrNull(list6)
        // beforeFirst sits one below the smallest non-negative order, so with orders 5 and 9 it is
        // 4; with none it is -1.
        val beforeFirst = (earliestOrder ?: 0L) - 1L
        // (timestamp, order) of every server-ordered message
        val list7 = ArrayList<ColorPair<Long, Long>>()
        for (message in list) {
            val order = orderValueOf(message)
            val pair = if (order != null && order >= 0L) ColorPair(message.timestamp, order) else null
            if (pair != null) {
                list7.add(pair)
            }
        }
        val orders = LinkedHashMap<String, Long>()
        val secondaryOrders = LinkedHashMap<String, Long>()
        val nextUserOrders = LinkedHashMap<String, Long>()
        // A null list3 means no message gets a next-user order.
        val previous = list3 ?: EmptyLists.INSTANCE
        // Walk backwards so each message learns the order of the next user message after it
        var followingUserOrder: Long? = null
        for (index in previous.size - 1 downTo 0) {
            val message = previous[index]
            val order = map[message.id] ?: orderValueOf(message)
            // A user message with an order resets the running value, while any other message,
            // including a user message without an order, records it. Example: [A, U(7), B, U(9)]
            // gives A→7 and B→9. Orders in map take precedence over orderValueOf.
            if (order != null && message.role == MessageRole.USER) {
                followingUserOrder = order
            } else if (followingUserOrder != null) {
                nextUserOrders.put(message.id, followingUserOrder)
            }
        }
        // The forward walk tracks the last order seen, whether a live local message came after it,
        // and that message's localOrder; a message with its own order resets all three and gets no
        // entry in orders.
        var afterLocal = false
        var lastOrder: Long? = null
        var lastLocalOrder: Long? = null
        for (message in list2) {
            val order = map[message.id] ?: orderValueOf(message)
            if (order != null) {
                lastOrder = order
                afterLocal = false
                lastLocalOrder = null
            } else if (message.localOrder != null && isLocalNotice(message)) {
                val list8 = ArrayList<ColorPair<Long, Long>>()
                for (pair in list7) {
                    if (pair.first <= message.timestamp) {
                        list8.add(pair)
                    }
                }
                val iterator = list8.iterator()
                var best: Long? = null
                if (iterator.hasNext()) {
                    var max = iterator.next().second
                    while (iterator.hasNext()) {
                        val candidate = iterator.next().second
                        if (max < candidate) {
                            max = candidate
                        }
                    }
                    best = max
                }
                orders.put(message.id, best ?: beforeFirst)
            } else if (isLocalNotice(message)) {
                val assigned: Long
                // After a live local message the notice takes one below the next user order, or
                // Long.MAX_VALUE when none is known, and that message's localOrder becomes its
                // secondary key; otherwise it takes the last non-negative order, or a user notice
                // reuses a negative last order, and anything else takes latestOrder.
                if (afterLocal) {
                    val next = nextUserOrders[message.id]
                    assigned = if (next != null) next - 1L else Long.MAX_VALUE
                } else if (lastOrder != null && lastOrder >= 0L) {
                    assigned = lastOrder
                } else {
                    assigned = if (message.role == MessageRole.USER && lastOrder != null) lastOrder else latestOrder
                }
                orders.put(message.id, assigned)
                if (afterLocal) {
                    secondaryOrders.put(message.id, lastLocalOrder ?: Long.MAX_VALUE)
                }
            } else if (!message.isHistoricalCache && !message.isRestoredUnconfirmed) {
                lastLocalOrder = message.localOrder
                val next = nextUserOrders[message.id]
                if (next != null) {
                    orders.put(message.id, next - 1L)
                }
                afterLocal = true
            } else {
                // Historical-cache and restored-unconfirmed messages without an order go before
                // the first server order.
                orders.put(message.id, beforeFirst)
            }
        }
        // positions records each message's index in list2, the walk order, for use by the
        // comparator.
        val indexed = CollectionJoiner.withIndex(list2)
        val capacity = MapSizing.capacityFor(CollectionSizes.sizeOrDefault(indexed, 10))
        val positions = LinkedHashMap<String, Int>(if (capacity < 16) 16 else capacity)
        for (entry in indexed) {
            positions.put(entry.value.id, entry.index)
        }
        val comparator = MessageOrderComparator(MessageOrderComparator(MessageOrderComparator(LineChecks(orders, 5), orders, 0), secondaryOrders, 1), positions, 2)
        // list is wrapped with its indices before sorting, and only the messages are copied into
        // the result.
        val sorted = CollectionJoiner.sortedWith(CollectionJoiner.withIndex(list), comparator)
        val list9 = ArrayList<ChatMessage>(CollectionSizes.sizeOrDefault(sorted, 10))
        for (entry in sorted) {
            list9.add(entry.value)
        }
        return list9
    }

    @JvmStatic
    fun isLocalNotice(chatMessage: ChatMessage): Boolean {
        // && binds tighter than ||, so this is true for any system message, for a user message
        // starting with "/" or marked clarify_response, and for an assistant message marked
        // local_feedback.
        return chatMessage.role == MessageRole.SYSTEM || chatMessage.role == MessageRole.USER
                && (StringExtensions.startsWith(chatMessage.content, "/", false) || EqualityKt.areEqual(chatMessage.displayKind, "clarify_response"))
                || chatMessage.role == MessageRole.ASSISTANT && EqualityKt.areEqual(chatMessage.displayKind, "local_feedback")
    }

    /**
     * For each message of [list] finds its counterpart in [list2]; every counterpart is used at most once.
     * Bit 8 of [n] switches lenient matching on.
     */
    @JvmStatic
    fun matchMessages(list: List<ChatMessage>, list2: List<ChatMessage>, b: Boolean, n: Int): List<ChatMessage?>? {
        // Its trimmedCache and normalizedCache are reused for every pair compared during this
        // call.
        val contentKeys = ClickSoundAction(18)
        var lenient = b
        // Bit 8 of n turns lenient mode on even when b is false; mergeRestMessages passes 12,
        // which has that bit.
        if ((n and 8) != 0) {
            lenient = true
        }
        // Three lookups into list2 follow: by id, by server key, and by role plus server row id;
        // for a repeated id the index put last wins.
        val indexedById = CollectionJoiner.withIndex(list2)
        val capacity = MapSizing.capacityFor(CollectionSizes.sizeOrDefault(indexedById, 10))
        val indexById = LinkedHashMap<String, Int>(if (capacity < 16) 16 else capacity)
        for (entry in indexedById) {
            indexById.put(entry.value.id, entry.index)
        }
        val keyPairs = ArrayList<ColorPair<String, Int>>()
        for (entry in CollectionJoiner.withIndex(list2)) {
            val key = ChatUiUtils.serverKeyOf(entry.value)
            val pair = if (key != null) ColorPair(key, entry.index) else null
            if (pair != null) {
                keyPairs.add(pair)
            }
        }
        val indexByKey = PairMaps.toMap(keyPairs)
        val rowPairs = ArrayList<ColorPair<ColorPair<MessageRole, Long>, Int>>()
        for (entry in CollectionJoiner.withIndex(list2)) {
            val serverRowId = entry.value.serverRowId
            val pair = if (serverRowId != null) ColorPair(ColorPair(entry.value.role, serverRowId), entry.index) else null
            if (pair != null) {
                rowPairs.add(pair)
            }
        }
        val indexByRow = PairMaps.toMap(rowPairs)
        // array marks list2 entries already claimed, and array2 holds the counterpart found for
        // each entry of list, so no counterpart is handed out twice.
        val array = BooleanArray(list2.size)
        val array2 = arrayOfNulls<ChatMessage>(list.size)
        var n2 = 0
        for (chatMessage in list) {
            val n3 = n2 + 1
            if (n2 < 0) {
                CollectionUtils.throwIndexOverflow()
            }
            // First pass: lookup by id, then by server key, then by role plus row id; a hit that
            // an earlier message already claimed is left for the second pass rather than shared.
            var n4 = indexById[chatMessage.id]
            if (n4 == null) {
                val g = ChatUiUtils.serverKeyOf(chatMessage)
                n4 = if (g != null) indexByKey[g] else null
                if (n4 == null) {
                    val serverRowId = chatMessage.serverRowId
                    n4 = if (serverRowId != null) indexByRow[ColorPair(chatMessage.role, serverRowId)] else null
                }
            }
            if (n4 != null && !array[n4]) {
                array[n4] = true
                array2[n2] = list2[n4]
            }
            n2 = n3
        }
        // Second-pass candidates are list2 indices grouped by role, tool messages grouped by
        // non-blank toolCallId, and tool messages grouped by content key.
        val byRole = LinkedHashMap<MessageRole, MutableList<Int>>()
        for (index in CollectionUtils.indices(list2)) {
            val role = list2[index].role
            var group = byRole[role]
            if (group == null) {
                group = ArrayList()
                byRole.put(role, group)
            }
            group.add(index)
        }
        val list4 = ArrayList<Int>()
        for (index in CollectionUtils.indices(list2)) {
            if (!StringJoiner.isBlank(list2[index].toolCallId)) {
                list4.add(index)
            }
        }
        val byToolCall = LinkedHashMap<String?, MutableList<Int>>()
        for (index in list4) {
            val toolCallId = list2[index].toolCallId
            var group = byToolCall[toolCallId]
            if (group == null) {
                group = ArrayList()
                byToolCall.put(toolCallId, group)
            }
            group.add(index)
        }
        val list6 = ArrayList<Int>()
        for (index in CollectionUtils.indices(list2)) {
            if (list2[index].role == MessageRole.TOOL) {
                list6.add(index)
            }
        }
        val byToolContent = LinkedHashMap<String?, MutableList<Int>>()
        for (index in list6) {
            val key = contentKeys.contentKey(list2[index].content)
            var group = byToolContent[key]
            if (group == null) {
                group = ArrayList()
                byToolContent.put(key, group)
            }
            group.add(index)
        }
        val list8 = ArrayList<Int>()
        for (index in CollectionUtils.indices(list)) {
            if (list[index].role != MessageRole.ASSISTANT) {
                list8.add(index)
            }
        }
        // Assistant messages are visited from the end, before all others
        val allIndices = CollectionUtils.indices(list)
        val start = allIndices.last
        val step = -allIndices.step
        // step is the negated step of the index range, -1 here; the two guards keep the negation
        // valid and make the function return null if either fails.
        if (step == 0) {
            ArgumentChecks.fail("Step must be non-zero.")
            return null
        }
        if (step == Int.MIN_VALUE) {
            ArgumentChecks.fail("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
            return null
        }
        val list9 = ArrayList<Int>()
        // lastElement gives the end of the descending run toward 0, so every assistant index is
        // collected from last to first.
        val reversed = IndexRangeIterator(start, ProgressionUtils.lastElement(start, 0, step), step)
        while (reversed.hasNext()) {
            val index = reversed.nextInt()
            if (list[index].role == MessageRole.ASSISTANT) {
                list9.add(index)
            }
        }
        for (intValue8 in CollectionJoiner.plus(list9, list8)) {
            val chatMessage2 = list[intValue8]
            // Messages paired in the first pass are skipped.
            if (array2[intValue8] != null) {
                continue
            }
            val list10: List<Int>
            // A tool message tries candidates with the same content key first, then those sharing
            // its tool call id.
            if (chatMessage2.role == MessageRole.TOOL) {
                val byCall = byToolCall[chatMessage2.toolCallId] ?: EmptyLists.INSTANCE
                val byContent = byToolContent[contentKeys.contentKey(chatMessage2.content)] ?: EmptyLists.INSTANCE
                list10 = CollectionJoiner.plus(byContent, byCall)
            } else {
                val sameRole = byRole[chatMessage2.role] ?: EmptyLists.INSTANCE
                list10 = if (chatMessage2.role == MessageRole.ASSISTANT) ChatSuspendTask(sameRole) else sameRole
            }
            var found: Int? = null
            for (intValue9 in list10) {
                val chatMessage3 = list2[intValue9]
                if (array[intValue9]) {
                    continue
                }
                // In strict mode two assistant messages that both lack a completion id are never
                // paired.
                if (!lenient && chatMessage2.role == MessageRole.ASSISTANT && chatMessage2.completionId == null && chatMessage3.completionId == null) {
                    continue
                }
                // Only a message with a server key can pair with one without
                if ((ChatUiUtils.serverKeyOf(chatMessage2) == null) != (ChatUiUtils.serverKeyOf(chatMessage3) == null)) {
                    val q = contentKeys.normalizedCache as HashMap<String, String>
                    val p = contentKeys.trimmedCache as HashMap<String, String>
                    // The checks run in order and the first that applies decides: roles must
                    // agree, two row ids must be equal, two server keys must be equal, and an
                    // assistant pair where either side has a completion id needs the same non-null
                    // id.
                    val equals = run {
                        if (chatMessage2.role != chatMessage3.role) {
                            return@run false
                        }
                        if (chatMessage2.serverRowId != null && chatMessage3.serverRowId != null) {
                            return@run EqualityKt.areEqual(chatMessage2.serverRowId, chatMessage3.serverRowId)
                        }
                        val g2 = ChatUiUtils.serverKeyOf(chatMessage2)
                        val g3 = ChatUiUtils.serverKeyOf(chatMessage3)
                        if (g2 != null && g3 != null) {
                            return@run g2 == g3
                        }
                        if (chatMessage2.role == MessageRole.ASSISTANT && (chatMessage2.completionId != null || chatMessage3.completionId != null)) {
                            return@run chatMessage2.completionId != null && EqualityKt.areEqual(chatMessage2.completionId, chatMessage3.completionId)
                        }
                        // An assistant pair with blank contents but some reasoning matches only on
                        // equal, non-blank reasoning text.
                        if (chatMessage2.role == MessageRole.ASSISTANT && StringJoiner.isBlank(chatMessage2.content) && StringJoiner.isBlank(chatMessage3.content)
                            && (!StringJoiner.isBlank(chatMessage2.reasoningText) || !StringJoiner.isBlank(chatMessage3.reasoningText))) {
                            return@run !StringJoiner.isBlank(chatMessage2.reasoningText) && EqualityKt.areEqual(chatMessage2.reasoningText, chatMessage3.reasoningText)
                        }
                        // Tool results compare tool call ids when both have one, otherwise their
                        // content keys, which must be non-null and equal.
                        if (chatMessage2.role == MessageRole.TOOL) {
                            if (!StringJoiner.isBlank(chatMessage2.toolCallId) && !StringJoiner.isBlank(chatMessage3.toolCallId)) {
                                return@run EqualityKt.areEqual(chatMessage2.toolCallId, chatMessage3.toolCallId)
                            }
                            val h = contentKeys.contentKey(chatMessage2.content)
                            return@run h != null && h == contentKeys.contentKey(chatMessage3.content)
                        }
                        // Local feedback and clarify responses never pair with anything.
                        if (chatMessage2.role == MessageRole.ASSISTANT && (EqualityKt.areEqual(chatMessage2.displayKind, "local_feedback") || EqualityKt.areEqual(chatMessage3.displayKind, "local_feedback"))) {
                            return@run false
                        }
                        val user = MessageRole.USER
                        if (chatMessage2.role == user && (EqualityKt.areEqual(chatMessage2.displayKind, "clarify_response") || EqualityKt.areEqual(chatMessage3.displayKind, "clarify_response"))) {
                            return@run false
                        }
                        val content = chatMessage2.content
                        // Trimmed contents are cached per raw string, so a message compared
                        // against many candidates is trimmed once.
                        var trimmed = p[content]
                        if (trimmed == null) {
                            trimmed = StringJoiner.trim(chatMessage2.content).toString()
                            p.put(content, trimmed)
                        }
                        val content2 = chatMessage3.content
                        var trimmed2 = p[content2]
                        if (trimmed2 == null) {
                            trimmed2 = StringJoiner.trim(chatMessage3.content).toString()
                            p.put(content2, trimmed2)
                        }
                        // User slash commands never pair, even when their texts are equal.
                        if (chatMessage2.role == user && (StringExtensions.startsWith(trimmed, "/", false) || StringExtensions.startsWith(trimmed2, "/", false))) {
                            return@run false
                        }
                        if (EqualityKt.areEqual(trimmed, trimmed2) || chatMessage2.role == MessageRole.ASSISTANT
                            && (chatMessage2.completionId != null || chatMessage3.completionId != null)
                            && EqualityKt.areEqual(chatMessage2.completionId, chatMessage3.completionId)
                            && !StringJoiner.isBlank(trimmed) && !StringJoiner.isBlank(trimmed2)
                            && LayoutPolicy.isSimilar(trimmed, trimmed2)) {
                            return@run true
                        }
                        // User texts also match after normalizeForMatch, so "fix it\n@image:a.png"
                        // pairs with "fix it"; results are cached per trimmed string.
                        if (chatMessage2.role == user) {
                            var normalized = q[trimmed]
                            if (normalized == null) {
                                normalized = normalizeForMatch(trimmed)
                                q.put(trimmed, normalized)
                            }
                            var normalized2 = q[trimmed2]
                            if (normalized2 == null) {
                                normalized2 = normalizeForMatch(trimmed2)
                                q.put(trimmed2, normalized2)
                            }
                            if (EqualityKt.areEqual(normalized, normalized2)) {
                                return@run true
                            }
                        }
                        if (chatMessage2.role != MessageRole.ASSISTANT) {
                            return@run false
                        }
                        // Long assistant texts match on a prefix: if both have at least 40
                        // characters and one starts with the other, a 40-character text pairs with
                        // a 60-character one that begins with it.
                        trimmed.length >= 40 && trimmed2.length >= 40
                                && (StringExtensions.startsWith(trimmed2, trimmed, false) || StringExtensions.startsWith(trimmed, trimmed2, false))
                    }
                    // Lenient mode adds one fallback: an assistant pair with non-blank contents,
                    // the same non-null completion id and contents that LayoutPolicy.isSimilar
                    // accepts.
                    if (equals || lenient && chatMessage2.role == MessageRole.ASSISTANT
                        && !StringJoiner.isBlank(chatMessage2.content) && !StringJoiner.isBlank(chatMessage3.content)
                        && chatMessage2.completionId != null
                        && EqualityKt.areEqual(chatMessage2.completionId, chatMessage3.completionId)
                        && LayoutPolicy.isSimilar(chatMessage2.content, chatMessage3.content)) {
                        found = intValue9
                        break
                    }
                }
            }
            // The first accepted candidate is claimed; a message with no match keeps null in its
            // slot.
            if (found != null) {
                array[found] = true
                array2[intValue8] = list2[found]
            }
        }
        // The result lines up with list: slot i holds the counterpart of list[i] or null.
        return ArrayUtils.toList(array2)
    }

    /** Clears reasoning that only repeats the reasoning of the preceding empty assistant message. */
    @JvmStatic
    fun blankRepeatedReasoning(list: List<ChatMessage>): ArrayList<ChatMessage> {
        val list2 = ArrayList<ChatMessage>(CollectionSizes.sizeOrDefault(list, 10))
        var n = 0
        for (next in list) {
            val n1 = n + 1
            if (n < 0) {
                CollectionUtils.throwIndexOverflow()
            }
            var chatMessage = next
            // The previous message is read from the input, not the edited output; getOrNull gives
            // null at index -1, so the first message is never changed.
            val d0 = CollectionJoiner.getOrNull(n - 1, list)
            val assistant = MessageRole.ASSISTANT
            // Example: an empty assistant message with a server key and reasoning R, then a
            // non-empty assistant message with a server key and the same R, leaves R on the first
            // and "" on the second; the output always has the input's length.
            if (d0 != null && d0.role == assistant && StringJoiner.isBlank(d0.content) && ChatUiUtils.serverKeyOf(d0) != null
                && !StringJoiner.isBlank(d0.reasoningText) && chatMessage.role == assistant
                && !StringJoiner.isBlank(chatMessage.content) && ChatUiUtils.serverKeyOf(chatMessage) != null
                && EqualityKt.areEqual(chatMessage.reasoningText, d0.reasoningText)) {
                chatMessage = chatMessage.copy(reasoningText = "")
            }
            list2.add(chatMessage)
            n = n1
        }
        return list2
    }

    /** Reduces a user message to its own text lines, without attachments and markers. */
    @JvmStatic
    fun normalizeForMatch(s: String): String {
        // The out-of-band marker is removed first, then the attached context, and each remaining
        // line is trimmed.
        val lines = StringJoiner.lines(stripAttachedContext(stripOutOfBandMarker(s)))
        val list = ArrayList<String>(CollectionSizes.sizeOrDefault(lines, 10))
        for (line in lines) {
            list.add(StringJoiner.trim(line).toString())
        }
        val list1 = ArrayList<String>()
        for (line in list) {
            // Lines starting with @image: or @file: and bare [screenshot] lines are dropped; inner
            // blank lines stay, but the final trim removes them at either end, so "  hi
            // \n[screenshot]" gives "hi".
            if (!StringExtensions.startsWith(line, "@image:", false) && !StringExtensions.startsWith(line, "@file:", false) && line != "[screenshot]") {
                list1.add(line)
            }
        }
        return StringJoiner.trim(CollectionJoiner.joinToString(list1, "\n", null, null, null, 62)).toString()
    }

    /** Cuts an attached context block off, if it holds at least one mention. */
    @JvmStatic
    fun stripAttachedContext(s: String): String {
        val b = RegexPattern.find(attachedContextPattern, s)
        if (b != null) {
            // The text after the separator decides: with a mention, everything from the separator
            // on is dropped and trailing whitespace trimmed, so "Fix this\n--- Attached Context
            // ---\n@file:a.kt" gives "Fix this"; without a mention the text comes back unchanged.
            val substring = s.substring(b.range().last + 1)
            if (mentionPattern.containsMatchIn(substring)) {
                return StringJoiner.trimEnd(s.substring(0, b.range().first)).toString()
            }
        }
        return s
    }

    /** Unwraps a message that starts with an out-of-band marker. */
    @JvmStatic
    fun stripOutOfBandMarker(s: String): String {
        // The marker must begin the text once leading whitespace is ignored; otherwise the
        // original string is returned untrimmed.
        val string = StringJoiner.trimStart(s).toString()
        val b = RegexPattern.find(outOfBandPattern, string)
        if (b == null || b.range().first != 0) {
            return s
        }
        // Text after the opening marker is kept up to the first closing marker, or to the end if
        // there is none, then trimmed; anything after the closing marker is discarded, so
        // "[OUT-OF-BAND USER MESSAGE x] hello [/OUT-OF-BAND USER MESSAGE] tail" gives "hello".
        val substring = string.substring(b.range().last + 1)
        val b2 = RegexPattern.find(outOfBandEndPattern, substring)
        return StringJoiner.trim(if (b2 != null) substring.substring(0, b2.range().first) else substring).toString()
    }
}
