/*
 * Composable body with three arguments whose behaviour is chosen by kind. Kind 0, built by the
 * ChatMessage constructor, draws a copy icon button, an optional speak button, and optional
 * token-count and tokens-per-second texts for one message. Kind 1, built by the String
 * constructor, hands a headline, a remembered toggle and two content lambdas to
 * ScaffoldHost.layout. The Object fields hold different types per kind, and each branch casts them
 * back to its own.
 */
package unnamed;

import com.m57.hermescontrol.ui.chat.ChatMessage;

import online.turkservis.aiturk.mobil.R;

public final class MessageFullBleedContent implements CoroutineFunction3 {
    /**
     * Set to 0 by the ChatMessage constructor and 1 by the String constructor; any value other
     * than 0 runs the default branch.
     */
    public final int kind;
    public final boolean showTokens;
    public final Callback speakAction;
    /**
     * A CoroutineScope for kind 0, the String label for kind 1.
     */
    public final Object tokenSource;
    public final ComposeProvider state;
    public final boolean showTps;
    /**
     * A MessageStats for kind 0, a ComposeValue for kind 1.
     */
    public final Object tpsSource;
    /**
     * The ChatMessage for kind 0, a ComposeModifierSet for kind 1.
     */
    public final Object message;
    public final boolean expanded;

    public MessageFullBleedContent(boolean showTokens, Callback speakAction, String tokenSource, ComposeProvider state,
            boolean showTps, ComposeValue tpsSource, ComposeModifierSet message, boolean expanded) {
        this.kind = 1;
        this.showTokens = showTokens;
        this.speakAction = speakAction;
        this.tokenSource = tokenSource;
        this.state = state;
        this.showTps = showTps;
        this.tpsSource = tpsSource;
        this.message = message;
        this.expanded = expanded;
    }

    public MessageFullBleedContent(CoroutineScope tokenSource, MessageStats tpsSource, ChatMessage message,
            ComposeProvider state, Callback speakAction, boolean showTokens, boolean showTps, boolean expanded) {
        this.kind = 0;
        this.tokenSource = tokenSource;
        this.tpsSource = tpsSource;
        this.message = message;
        this.state = state;
        this.speakAction = speakAction;
        this.showTokens = showTokens;
        this.showTps = showTps;
        this.expanded = expanded;
    }

    @Override
    public final Object invoke(Object receiver, Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                CoroutineScope coroutineScope = (CoroutineScope) this.tokenSource;
                MessageStats messageStats = (MessageStats) this.tpsSource;
                ChatMessage it = (ChatMessage) this.message;
                WeightModifier rowScope = (WeightModifier) receiver;
                Composer composer = (Composer) composerArg;
                int changed = (Integer) changedArg;
                rowScope.getClass();
                // The second argument is false only when bit 4 of changed is set and bit 0 clear:
                // 16 gives false, 0 and 17 give true. When shouldExecute says no, the group is
                // skipped.
                if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
                    // Uses | rather than || so every change check runs on each pass, even after
                    // one has already returned true.
                    boolean invalid = composer.changedInstance(coroutineScope) | composer.changedInstance(messageStats)
                            | composer.changedInstance(it);
                    ComposeProvider state = this.state;
                    boolean invalidWithState = invalid | composer.changed(state);
                    Object remembered = composer.rememberedValue();
                    // The copy callback is rebuilt when scope, stats, message or state changed, or
                    // when nothing has been remembered yet (EmptyValue.EMPTY); otherwise the
                    // stored one is reused.
                    if (invalidWithState || remembered == EmptyValue.EMPTY) {
                        CopyCallback copyCallback = new CopyCallback(coroutineScope, messageStats, it, state, 0);
                        composer.updateRememberedValue(copyCallback);
                        remembered = copyCallback;
                    }
                    Callback onCopy = (Callback) remembered;
                    ModifierCompanion modifier = ModifierCompanion.INSTANCE;
                    // Copy button: 28-unit size, tagged fullbleed_copy, with icon content built
                    // from state.
                    ErrorMapperKt.iconButton(onCopy, ColorMatrix.tag(ModifierBuilder.size(modifier, 28.0f), "fullbleed_copy"),
                            false, null, null, ComposableLambdaFactory.create(441066018, new ContentLambda(state, 27), composer),
                            composer, 1572912, 60);
                    Callback speakAction = this.speakAction;
                    // Each side of every optional element opens and closes its own replace group
                    // with a distinct key, so the group layout stays matched whether the element
                    // is shown or not.
                    if (speakAction != null) {
                        composer.startReplaceGroup(-1417433583);
                        ErrorMapperKt.iconButton(speakAction,
                                ColorMatrix.tag(ModifierBuilder.size(modifier, 28.0f), "fullbleed_speak"), false, null, null,
                                ComposableLambdaFactory.create(1047577789, new SpeakLambda(this.expanded, 4), composer),
                                composer, 1572912, 60);
                        composer.endReplaceGroup(false);
                    } else {
                        composer.startReplaceGroup(-1416344770);
                        composer.endReplaceGroup(false);
                    }
                    if (this.showTokens) {
                        composer.startReplaceGroup(-1416296999);
                        // The message's token count goes through Preconditions.formatCount before
                        // filling the chat_msg_tokens string.
                        String tokenStr = StringResolver.resolve(R.string.chat_msg_tokens,
                                new Object[]{Preconditions.formatCount(it.getTokenCount())}, composer);
                        MessageText.render(tokenStr, "fullbleed_token_count", composer, 48);
                        composer.endReplaceGroup(false);
                    } else {
                        composer.startReplaceGroup(-1415923170);
                        composer.endReplaceGroup(false);
                    }
                    if (this.showTps) {
                        composer.startReplaceGroup(-1415878158);
                        // Math.round rounds half up to a whole number: 12.5 shows as 13, 12.4 as
                        // 12.
                        String tpsStr = StringResolver.resolve(R.string.chat_msg_tps,
                                new Object[]{String.valueOf(Math.round(it.getTps().doubleValue()))}, composer);
                        MessageText.render(tpsStr, "fullbleed_tps", composer, 48);
                        composer.endReplaceGroup(false);
                    } else {
                        composer.startReplaceGroup(-1415528354);
                        composer.endReplaceGroup(false);
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            default: {
                String str = (String) this.tokenSource;
                ComposeValue onExpand = (ComposeValue) this.tpsSource;
                ComposeModifierSet modifiers = (ComposeModifierSet) this.message;
                ContentScope itemScope = (ContentScope) receiver;
                Composer composer = (Composer) composerArg;
                int changed = (Integer) changedArg;
                itemScope.getClass();
                // Same skip test as kind 0.
                if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
                    // Headline slot built from the String held in tokenSource.
                    ComposableContent headline = ComposableLambdaFactory.create(-1794465583, new LabelLambda(str, 3), composer);
                    // The remembered toggle is keyed on showTokens, speakAction and state. A change
                    // to any of them rebuilds the callback.
                    boolean invalid = composer.changedValue(this.showTokens);
                    Callback speakAction = this.speakAction;
                    boolean invalidWithAction = invalid | composer.changed(speakAction) | composer.changed(this.state);
                    Object remembered = composer.rememberedValue();
                    if (invalidWithAction || remembered == EmptyValue.EMPTY) {
                        remembered = new StateToggleAction(this.showTokens, speakAction, this.state, 3);
                        composer.updateRememberedValue(remembered);
                    }
                    Callback onToggle = (Callback) remembered;
                    // The expanded slot gets showTps, onExpand, modifiers and expanded; the
                    // trailing slot gets showTps and modifiers. The toggle is wrapped in a new
                    // CallbackWrapper on each pass, while the callback itself stays remembered.
                    ScaffoldHost.layout(null, headline, new CallbackWrapper(onToggle), false, null, false, false, null,
                            ComposableLambdaFactory.create(-1874923112,
                                    new ExpandedContent(this.showTps, onExpand, modifiers, this.expanded), composer),
                            ComposableLambdaFactory.create(487869276, new TpsLabelContent(this.showTps, modifiers, 4), composer),
                            composer, 905969712, 249);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
