/*
 * Draws a chat message body as a composable lambda in one of two forms, chosen by the constructor.
 * The LinkDefinition constructor sets kind 0, which emits a row with the bracketed title in bold
 * label style followed by the URL. The MessageContent constructor sets kind 1, which emits the
 * message's text directly. Both forms pass the stored long, callback, label, enabled flag, second
 * long and style to StyledTextWithDirection, and pick their text style from whether the message is
 * outgoing.
 */
package unnamed;

public final class MessageBubbleContent implements SuspendFunction2 {
    public final int kind;
    /**
     * Holds a LinkDefinition for kind 0 and a MessageContent for kind 1; invoke casts it according
     * to kind.
     */
    public final Object message;
    public final boolean outgoing;
    public final long timestamp;
    public final MessageCallback callback;
    public final String label;
    public final boolean enabled;
    public final long delay;
    public final RenderStyle shape;

    public MessageBubbleContent(LinkDefinition linkDefinition, long timestamp, boolean outgoing, MessageCallback messageCallback, String label, boolean enabled, long delay, RenderStyle renderStyle) {
        // This constructor takes the long before the boolean, while the MessageContent one takes
        // the boolean first, so switching constructors means reordering those arguments.
        this.kind = 0;
        this.message = linkDefinition;
        this.timestamp = timestamp;
        this.outgoing = outgoing;
        this.callback = messageCallback;
        this.label = label;
        this.enabled = enabled;
        this.delay = delay;
        this.shape = renderStyle;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        ModifierCompanion modifierCompanion = ModifierCompanion.INSTANCE;
        boolean outgoing = this.outgoing;
        switch (this.kind) {
            case 0: {
                LinkDefinition linkDefinition = (LinkDefinition) this.message;
                ComposerImpl composerImpl = (ComposerImpl) obj;
                int changedFlags = (Integer) obj2;
                // Arguments marked unchanged (low two bits equal to 2) let the composer skip the
                // group, and the else branch then calls skipToGroupEnd.
                if (composerImpl.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
                    SizedModifier sizedModifierSizeInRange = SizeModifiers.sizeInRange(ModifierBuilder.weight(modifierCompanion, 1.0f), 0.0f, 1.0f, 1);
                    AnimatedState animatedStateBox = BoxFactory.box(Arrangement.Start, AppHelper.TOP_ALIGNMENT, composerImpl, 0);
                    int currentCompositeKeyHash = Long.hashCode(composerImpl.compositeKeyHash);
                    CompositionLocalMap currentCompositionLocalMap = composerImpl.getCurrentCompositionLocalMap();
                    SizedModifier sizedModifierMaterialize = LayoutPolicy.materialize(composerImpl, sizedModifierSizeInRange);
                    ComposeRuntimeCompanion composeRuntimeCompanion = ComposeRuntimeCompanion.COMPANION;
                    composeRuntimeCompanion.getClass();
                    // Emits the row node: create it when inserting or reuse it otherwise, then set
                    // policy, locals, hash and modifier; the end(true) after the URL closes it.
                    composerImpl.startReusableNode();
                    if (composerImpl.inserting) {
                        composerImpl.createNode(ComposeNodeConstants.CREATE_NODE);
                    } else {
                        composerImpl.useNode();
                    }
                    NodeUpdater.set(AppHelper.SIZE_MAPPER_26, composerImpl, animatedStateBox);
                    NodeUpdater.set(AppHelper.SIZE_MAPPER_25, composerImpl, currentCompositionLocalMap);
                    Integer numValueOf = Integer.valueOf(currentCompositeKeyHash);
                    NodeUpdater.set(AppHelper.SIZE_MAPPER_27, composerImpl, numValueOf);
                    NodeUpdater.initNode(composerImpl);
                    NodeUpdater.set(AppHelper.SIZE_MAPPER_24, composerImpl, sizedModifierMaterialize);
                    // Builds the "[title] " prefix through BidiIsolationKt.wrap, which gets the
                    // brackets separately from the title.
                    String strWrap = BidiIsolationKt.wrap("[", linkDefinition.title, "] ");
                    // Bold variant of the label style; the stored long is passed as the Text
                    // call's third argument.
                    TextStyleHolder typographyStyle = TextStyleHolder.create(((Typography) composerImpl.consume(TypographyKey.LOCAL)).labelStyle, 0L, 0L, FontWeights.BOLD, null, null, 0L, null, 0, 0, 0L, null, 16777211);
                    long timestamp = this.timestamp;
                    TextComposable.Text(strWrap, null, timestamp, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, typographyStyle, composerImpl, 0, 0, 131066);
                    String url = linkDefinition.url;
                    // Outgoing messages pass 2 and others pass 1 in this style slot; kind 1 makes
                    // the same choice.
                    TextStyleHolder typographyStyle2 = TextStyleHolder.create(((Typography) composerImpl.consume(TypographyKey.LOCAL)).labelStyle, 0L, 0L, null, null, null, 0L, null, 0, outgoing ? 2 : 1, 0L, null, 16711679);
                    // The URL takes weight 1 with true as the second argument inside the row.
                    WeightModifierSpec weightModifierSpec = new WeightModifierSpec(1.0f, true);
                    ChatComposables.StyledTextWithDirection(url, timestamp, this.callback, typographyStyle2, this.label, this.enabled, this.delay, this.shape, weightModifierSpec, outgoing, composerImpl, 512, 0);
                    composerImpl.end(true);
                } else {
                    composerImpl.skipToGroupEnd();
                }
                break;
            }
            default: {
                MessageContent messageContent = (MessageContent) this.message;
                ComposerImpl composerImpl = (ComposerImpl) obj;
                int changedFlags = (Integer) obj2;
                if (composerImpl.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
                    // Kind 1 requires the message to be a TextContent; any other MessageContent
                    // fails this cast with a ClassCastException.
                    String text = ((TextContent) messageContent).text;
                    TextStyleHolder typographyStyle = TextStyleHolder.create(((Typography) composerImpl.consume(TypographyKey.LOCAL)).bodyStyle, 0L, 0L, null, null, null, 0L, null, 0, outgoing ? 2 : 1, 0L, null, 16711679);
                    SizedModifier sizedModifierSizeInRange = SizeModifiers.sizeInRange(ModifierBuilder.weight(modifierCompanion, 1.0f), 0.0f, 6.0f, 1);
                    ChatComposables.StyledTextWithDirection(text, this.timestamp, this.callback, typographyStyle, this.label, this.enabled, this.delay, this.shape, sizedModifierSizeInRange, outgoing, composerImpl, 100663808, 0);
                } else {
                    composerImpl.skipToGroupEnd();
                }
                break;
            }
        }
        return unit;
    }

    public MessageBubbleContent(MessageContent messageContent, boolean outgoing, long timestamp, MessageCallback messageCallback, String label, boolean enabled, long delay, RenderStyle renderStyle) {
        this.kind = 1;
        this.message = messageContent;
        this.outgoing = outgoing;
        this.timestamp = timestamp;
        this.callback = messageCallback;
        this.label = label;
        this.enabled = enabled;
        this.delay = delay;
        this.shape = renderStyle;
    }
}
