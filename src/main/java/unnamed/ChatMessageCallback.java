/*
 * Holds a ChatMessage with its modifier, session id and compact flag, and replays a composable
 * call through ma2.n: kind 0 calls ComposableLambdaFactory.createBubble and any other kind calls
 * ComposeHelpers.ChatBubble. In both cases the first argument is cast to hb2, the second must be
 * an Integer whose value is ignored, and the changed flags are updateChangedFlags(index | 1).
 */
package unnamed;

import com.m57.hermescontrol.ui.chat.ChatMessage;

public final class ChatMessageCallback implements ma2 {
    public final int kind;
    public final ChatMessage message;
    public final SizedModifier scope;
    public final String sessionId;
    public final boolean compact;
    public final int index;

    @Override
    public final Object n(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                hb2 composer = (hb2) obj;
                ((Integer) obj2).getClass();
                int changed = ComposeFlags.updateChangedFlags(this.index | 1);
                ComposableLambdaFactory.createBubble(this.message, this.scope, this.sessionId, this.compact, composer, changed);
                return nj6.a;
            default:
                hb2 composer2 = (hb2) obj;
                ((Integer) obj2).getClass();
                int changed2 = ComposeFlags.updateChangedFlags(this.index | 1);
                ComposeHelpers.ChatBubble(this.message, this.scope, this.sessionId, this.compact, composer2, changed2);
                return nj6.a;
        }
    }

    /**
     * i2 becomes kind and selects the call, while i is the index that is OR-ed with 1 to build the
     * flags.
     */
    public ChatMessageCallback(ChatMessage chatMessage, SizedModifier sizedModifier, String str, boolean z, int i, int i2) {
        this.kind = i2;
        this.message = chatMessage;
        this.scope = sizedModifier;
        this.sessionId = str;
        this.compact = z;
        this.index = i;
    }
}
