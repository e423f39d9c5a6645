/*
 * Fills a lazy list builder with one keyed entry per visible chat element, then with the extra
 * entries. Each user item becomes a "user" entry. Each assistant group becomes one leading
 * "reasoning" entry, followed by its parts in their original order as "reasoning", "prose", "tool"
 * or "system_event" entries. Keys join a role prefix with the message id, so a message can yield
 * both a reasoning and a prose entry without the keys colliding. The display settings held in the
 * fields are passed unchanged into every content block. A null or unrecognised item or part calls
 * noBranchMatched and returns null, and no extras are added in that case.
 */
package unnamed;

import com.m57.hermescontrol.ui.chat.ChatMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MessageListRenderer implements ComposeValue {
    /**
     * Chat list items rendered in order; the cast in invoke expects ChatListItem elements.
     */
    public final List items;
    /**
     * Entries added after all chat items; each key serves as both the list key and the content
     * type.
     */
    public final MutableParams extras;
    public final ChatContext chatContext;
    public final ChatCallbacks callbacks;
    public final String conversationId;
    public final String modelName;
    public final boolean showThinking;
    public final boolean expandTools;
    public final ToolPolicy toolPolicy;
    /**
     * Maps a tool message id to the Integer passed to its tool block; an id with no entry yields a
     * null index.
     */
    public final Map toolIndexes;
    public final boolean compact;
    public final int maxWidth;
    public final String style;
    public final boolean showTimestamps;
    public final boolean showAvatars;
    public final Integer toolPosition;

    public MessageListRenderer(List items, MutableParams extras, ChatContext chatContext, ChatCallbacks callbacks, String conversationId, String modelName, boolean showThinking, boolean expandTools, ToolPolicy toolPolicy, Map toolIndexes, boolean compact, int maxWidth, String style, boolean showTimestamps, boolean showAvatars, Integer toolPosition) {
        this.items = items;
        this.extras = extras;
        this.chatContext = chatContext;
        this.callbacks = callbacks;
        this.conversationId = conversationId;
        this.modelName = modelName;
        this.showThinking = showThinking;
        this.expandTools = expandTools;
        this.toolPolicy = toolPolicy;
        this.toolIndexes = toolIndexes;
        this.compact = compact;
        this.maxWidth = maxWidth;
        this.style = style;
        this.showTimestamps = showTimestamps;
        this.showAvatars = showAvatars;
        this.toolPosition = toolPosition;
    }

    @Override // unnamed.ComposeValue
    public final Object invoke(Object arg) {
        // getClass() makes a null builder fail here with a NullPointerException, before any entry
        // is emitted.
        LazyListBuilder builder = (LazyListBuilder) arg;
        builder.getClass();
        for (ChatListItem item : (List<ChatListItem>) this.items) {
            if (item != null) {
                boolean isUser = item instanceof UserMessageItem;
                ChatContext context = this.chatContext;
                ChatCallbacks callbacks = this.callbacks;
                String conversationId = this.conversationId;
                String modelName = this.modelName;
                boolean showThinking = this.showThinking;
                if (isUser) {
                    ChatMessage chatMessage = ((UserMessageItem) item).message;
                    // For a message id "42" the key is "user-42".
                    String key = Texts.concat("user-", chatMessage.getId());
                    UserMessageContent userContent = new UserMessageContent(chatMessage, context, callbacks, conversationId, modelName, showThinking, expandTools, toolPolicy);
                    builder.item(key, "user", new ComposableBlock(userContent, true, -1835774797));
                    continue;
                } else if (item instanceof AssistantGroupItem) {
                    // The group's parts are filtered down to MessagePart entries only to search
                    // for reasoning; tool and system parts are ignored at this stage.
                    Iterable parts = (Iterable) ((AssistantGroupItem) item).parts;
                    ArrayList messageParts = new ArrayList();
                    Iterator it = parts.iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        if (next instanceof MessagePart) {
                            messageParts.add(next);
                        }
                    }
                    // The first message part with reasoning text gets its own reasoning item
                    Object found;
                    Iterator it2 = messageParts.iterator();
                    while (true) {
                        // If the list is exhausted without a non-blank reasoning text, found ends
                        // as null and no leading reasoning entry is emitted.
                        if (!it2.hasNext()) {
                            found = null;
                            break;
                        }
                        found = it2.next();
                        if (!TextChecks.isBlank(((MessagePart) found).message.getReasoningText())) {
                            break;
                        }
                    }
                    MessagePart firstReasoning = (MessagePart) found;
                    // The leading reasoning entry goes before every part of the group and uses
                    // variant 0, while per-part reasoning below uses variant 1.
                    if (firstReasoning != null) {
                        ChatMessage chatMessage2 = firstReasoning.message;
                        String key2 = Texts.concat("reasoning-", chatMessage2.getId());
                        ReasoningContent reasoningContent = new ReasoningContent(chatMessage2, context, 0);
                        builder.item(key2, "reasoning", new ComposableBlock(reasoningContent, true, -1615812945));
                    }
                    // The loop walks the unfiltered parts, so message, tool and system parts keep
                    // their relative order.
                    for (AssistantPart part : (Iterable<AssistantPart>) parts) {
                        if (part != null) {
                            if (part instanceof MessagePart) {
                                ChatMessage chatMessage3 = ((MessagePart) part).message;
                                // Matching is by id; the first reasoning message already has its
                                // reasoning entry, so skipping it here avoids emitting a second
                                // "reasoning-<id>" key.
                                boolean isFirstReasoning = firstReasoning != null ? EqualityKt.areEqual(chatMessage3.getId(), firstReasoning.message.getId()) : false;
                                // Only a message with no content gets a separate reasoning entry
                                // here. For example, parts [A with reasoning and content, B with
                                // reasoning only, C with content only] produce reasoning-A,
                                // prose-A, reasoning-B, prose-C.
                                if (!MessageChecks.hasContent(chatMessage3) && !isFirstReasoning) {
                                    String reasoningText = chatMessage3.getReasoningText();
                                    if (!TextChecks.isBlank(reasoningText)) {
                                        String key3 = Texts.concat("reasoning-", chatMessage3.getId());
                                        ReasoningContent reasoningContent2 = new ReasoningContent(chatMessage3, context, 1);
                                        builder.item(key3, "reasoning", new ComposableBlock(reasoningContent2, true, 635264243));
                                    }
                                }
                                // A message with content always gets a prose entry, and
                                // isFirstReasoning is passed so the prose block knows its
                                // reasoning was shown above.
                                if (MessageChecks.hasContent(chatMessage3)) {
                                    String key4 = Texts.concat("prose-", chatMessage3.getId());
                                    ProseContent proseContent = new ProseContent(chatMessage3, compact, maxWidth, isFirstReasoning, style, callbacks, context, conversationId, modelName, showThinking, showTimestamps, showAvatars);
                                    builder.item(key4, "prose", new ComposableBlock(proseContent, true, -1435760662));
                                }
                                continue;
                            } else if (part instanceof ToolPart) {
                                ChatMessage chatMessage4 = ((ToolPart) part).message;
                                String id = chatMessage4.getId();
                                // A missing id gives a null index, which still goes into the tool
                                // block.
                                Integer index = (Integer) toolIndexes.get(id);
                                String key5 = Texts.concat("tool-", chatMessage4.getId());
                                ToolCallContent toolContent = new ToolCallContent(chatMessage4, context, index, toolPosition, 15);
                                builder.item(key5, "tool", new ComposableBlock(toolContent, true, 1022640513));
                                continue;
                            } else if (part instanceof SystemEventPart) {
                                ChatMessage chatMessage5 = ((SystemEventPart) part).message;
                                String key6 = Texts.concat("sys-", chatMessage5.getId());
                                ComposeRenderer composeRenderer = new ComposeRenderer(24, chatMessage5, callbacks);
                                builder.item(key6, "system_event", new ComposableBlock(composeRenderer, true, 1111787296));
                                continue;
                            }
                        }
                        // Reached for a null part or an unknown part type; rendering stops and
                        // returns null.
                        PairingTeardownKt.noBranchMatched();
                        return null;
                    }
                    continue;
                }
            }
            // Reached for a null item or an item that is neither a user item nor an assistant
            // group.
            PairingTeardownKt.noBranchMatched();
            return null;
        }
        // Extras are emitted only after every chat item has rendered without hitting a no-match.
        Iterator it3 = ((EntrySetView) this.extras.entrySet()).iterator();
        while (it3.hasNext()) {
            Map.Entry entry = (Map.Entry) it3.next();
            String key = (String) entry.getKey();
            ComposableContent value = (ComposableContent) entry.getValue();
            ContentLambda contentLambda = new ContentLambda(value, 17);
            builder.item(key, key, new ComposableBlock(contentLambda, true, -252228757));
        }
        // Returns the unit marker only on the full success path.
        return UnitValue.INSTANCE;
    }
}
