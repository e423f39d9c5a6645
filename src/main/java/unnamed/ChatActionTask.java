/*
 * Carries one of five chat UI actions and runs it in invoke, with kind choosing which action. The
 * same four fields, target, payload, text and flag, hold different types for each kind, and invoke
 * casts them back. Kind 0 matches visible list items to finished assistant messages. Kind 1
 * submits trimmed text together with a selection. Kinds 2 to 4 write text or input values into
 * state holders or callbacks.
 */
package unnamed;

import com.m57.hermescontrol.ui.chat.ChatMessage;
import com.m57.hermescontrol.ui.chat.MessageRole;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each constructor fixes kind, and the casts in invoke depend on it. A ChatActionTask must
 * therefore only be built through the constructor whose argument types match the branch it should
 * run.
 */
public final class ChatActionTask implements Callback {
    /**
     * Selects the branch in invoke: 0 to 3 run their own cases, and any other value, which here is
     * only 4, runs the default branch.
     */
    public final int kind;
    public final Object target;
    public final String text;
    public final Object payload;
    public final boolean flag;

    /**
     * Kind 0: payload maps message ids to ChatMessage objects, and target supplies the list layout
     * that is scanned for visible items.
     */
    public ChatActionTask(String text, boolean flag, Dimensions target, Map payload) {
        kind = 0;
        this.text = text;
        this.flag = flag;
        this.target = target;
        this.payload = payload;
    }

    public ChatActionTask(boolean flag, SuspendFunction2 target, String text, ComposeProvider payload) {
        kind = 1;
        this.flag = flag;
        this.target = target;
        this.text = text;
        this.payload = payload;
    }

    public ChatActionTask(ComposeProvider target, String text, Function1Callback payload, boolean flag) {
        kind = 2;
        this.target = target;
        this.text = text;
        this.payload = payload;
        this.flag = flag;
    }

    public ChatActionTask(boolean flag, Function1Callback target, TextInputValue payload, String text) {
        kind = 3;
        this.flag = flag;
        this.target = target;
        this.payload = payload;
        this.text = text;
    }

    public ChatActionTask(boolean flag, String text, ComposeProvider target, ComposeProvider payload) {
        kind = 4;
        this.flag = flag;
        this.text = text;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        UnitValue unit = UnitValue.INSTANCE;
        Object payload = this.payload;
        Object target = this.target;
        String text = this.text;
        boolean flag = this.flag;
        switch (kind) {
            case 0:
                {
                    // Finished assistant messages whose prose items are inside the viewport.
                    Dimensions dimensions = (Dimensions) target;
                    Map messages = (Map) payload;
                    Object result;
                    // A null or blank text, or a set flag, skips the scan entirely, and the method
                    // returns the shared EmptyItems value at the bottom.
                    if (text != null && !StringChecks.isBlank(text) && !flag) {
                        LayoutInfo info = dimensions.layoutInfo();
                        // Both getClass calls only throw NullPointerException early when info or
                        // messages is null. Their results are unused.
                        info.getClass();
                        messages.getClass();
                        List visibleItems = info.visibleItems;
                        // An empty layout or an empty message map also ends in EmptyItems rather
                        // than in a new list.
                        if (!visibleItems.isEmpty() && !messages.isEmpty()) {
                            int viewportStart = info.viewportStart;
                            int viewportEnd = info.viewportEnd;
                            Iterable items = (Iterable) visibleItems;
                            ArrayList visible = new ArrayList<>();
                            for (Object item : items) {
                                ItemInfo itemInfo = (ItemInfo) item;
                                int offset = itemInfo.offset;
                                // Keeps items whose span from offset to offset + size overlaps the
                                // viewport. With a viewport of 0 to 1000, an item at offset 950
                                // with size 100 passes, because 1050 > 0 and 950 < 1000. An item
                                // at offset -100 with size 100 fails, because 0 > 0 is false.
                                if (itemInfo.size + offset > viewportStart && offset < viewportEnd) {
                                    visible.add(item);
                                }
                            }
                            ArrayList assistantMessages = new ArrayList<>();
                            result = assistantMessages;
                            int size = visible.size();
                            int i = 0;
                            // Walks the overlapping items in layout order, so the returned
                            // messages keep the on-screen order.
                            while (i < size) {
                                Object item = visible.get(i);
                                i++;
                                Object key = ((ItemInfo) item).key;
                                boolean isString = key instanceof String;
                                ChatMessage message = null;
                                String keyText;
                                if (isString) {
                                    keyText = (String) key;
                                } else {
                                    keyText = null;
                                }
                                // Only string keys with the "prose-" prefix are looked up, and the
                                // prefix is stripped first: a key of "prose-42" looks up id "42".
                                // Other keys contribute nothing.
                                if (keyText != null && StringExtensions.startsWith(keyText, "prose-", false)) {
                                    ChatMessage candidate = (ChatMessage) messages.get(StringChecks.removePrefix("prose-", keyText));
                                    // Only ASSISTANT messages count, and only once they are no
                                    // longer streaming.
                                    if (candidate != null && candidate.getRole() == MessageRole.ASSISTANT
                                            && !candidate.isStreaming()) {
                                        message = candidate;
                                    }
                                }
                                if (message != null) {
                                    assistantMessages.add(message);
                                }
                            }
                            // When nothing matches, this returns a new empty ArrayList, not
                            // EmptyItems.
                            return result;
                        }
                    }
                    result = EmptyItems.INSTANCE;
                    return result;
                }
            case 1:
                {
                    // Kind 1: target is the sender and payload holds a Set of selected entries.
                    SuspendFunction2 sender = (SuspendFunction2) target;
                    StateHolder selection = (ComposeProvider) payload;
                    // Nothing is sent unless flag is set. The text is trimmed, and the selected
                    // Set is converted to a List before submit.
                    if (flag) {
                        sender.submit(StringChecks.trim(text).toString(), CollectionJoiner.toList((Iterable) (Set) selection.getValue()));
                    }
                    return unit;
                }
            case 2:
                {
                    ComposeProvider state = (ComposeProvider) target;
                    Function1Callback callback = (Function1Callback) payload;
                    // Kind 2: the state receives a new InputText wrapping text before the callback
                    // runs, and the callback gets the inverse of flag.
                    state.setValue(new InputText(text));
                    callback.invoke(!flag);
                    return unit;
                }
            case 3:
                {
                    Function1Callback callback = (Function1Callback) target;
                    TextInputValue value = (TextInputValue) payload;
                    // Kind 3: the callback receives a copy of value carrying the new text, and
                    // only when flag is set. Otherwise the callback is not called at all.
                    if (flag) {
                        callback.invoke(TextInputValue.copyWithText(value, text, 3));
                    }
                    return unit;
                }
            default:
                {
                    ComposeProvider textState = (ComposeProvider) target;
                    ComposeProvider doneState = (ComposeProvider) payload;
                    // Kind 4: text is stored only when flag is set and text is non-null. Otherwise
                    // the empty string is stored. textState is always written before doneState is
                    // set to true.
                    textState.setValue(!flag || text == null ? "" : text);
                    doneState.setValue(Boolean.TRUE);
                    return unit;
                }
        }
    }
}
