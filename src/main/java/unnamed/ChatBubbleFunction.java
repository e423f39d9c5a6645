/*
 * Packages the arguments of one of three ChatBubbleRenderer calls into an ma2 callback, so that
 * n(obj, obj2) can later replay the call with obj cast to hb2. The kind field picks the target: 0
 * calls renderBubble, 1 calls renderAvatar, and any other value calls renderFooter. Each call
 * receives ComposeFlags.updateChangedFlags(index | 1) as its first argument, together with the
 * stored owner, scope, style and compact values.
 */
package unnamed;

public final class ChatBubbleFunction implements ma2 {
    public final int kind;
    public final SizedModifier scope;
    public final ChatOwner owner;
    public final BubbleStyle style;
    public final boolean compact;
    public final int index;

    /**
     * Fixes kind at 0, so objects built here always replay renderBubble; the owner and modifier
     * parameters come in the opposite order from the second constructor.
     */
    public ChatBubbleFunction(SizedModifier sizedModifier, ChatOwner chatOwner, BubbleStyle bubbleStyle, boolean z, int i) {
        this.kind = 0;
        this.scope = sizedModifier;
        this.owner = chatOwner;
        this.style = bubbleStyle;
        this.compact = z;
        this.index = i;
    }

    @Override
    public final Object n(Object obj, Object obj2) {
        // obj2 must be an Integer in every branch; its value is not used, but the cast fails on
        // any other type.
        switch (this.kind) {
            case 0:
                ((Integer) obj2).intValue();
                // OR-ing 1 into index makes the lowest bit of the value handed to
                // updateChangedFlags always set; for example, index 4 becomes 5 and index 5 stays
                // 5.
                ChatBubbleRenderer.renderBubble(ComposeFlags.updateChangedFlags(this.index | 1), this.owner, (hb2) obj, this.scope, this.style, this.compact);
                return nj6.a;
            case 1:
                hb2 composer = (hb2) obj;
                ((Integer) obj2).getClass();
                int changed = ComposeFlags.updateChangedFlags(this.index | 1);
                ChatOwner chatOwner = this.owner;
                SizedModifier sizedModifier = this.scope;
                BubbleStyle bubbleStyle = this.style;
                boolean z = this.compact;
                ChatBubbleRenderer.renderAvatar(changed, chatOwner, composer, sizedModifier, bubbleStyle, z);
                return nj6.a;
            default:
                hb2 composer2 = (hb2) obj;
                ((Integer) obj2).getClass();
                int changed2 = ComposeFlags.updateChangedFlags(this.index | 1);
                ChatOwner chatOwner2 = this.owner;
                SizedModifier sizedModifier2 = this.scope;
                BubbleStyle bubbleStyle2 = this.style;
                boolean z2 = this.compact;
                ChatBubbleRenderer.renderFooter(changed2, chatOwner2, composer2, sizedModifier2, bubbleStyle2, z2);
                return nj6.a;
        }
    }

    /**
     * kind comes from i2, so any value other than 0 or 1 ends in the renderFooter branch.
     */
    public ChatBubbleFunction(ChatOwner chatOwner, SizedModifier sizedModifier, BubbleStyle bubbleStyle, boolean z, int i, int i2) {
        this.kind = i2;
        this.scope = sizedModifier;
        this.owner = chatOwner;
        this.style = bubbleStyle;
        this.compact = z;
        this.index = i;
    }
}
