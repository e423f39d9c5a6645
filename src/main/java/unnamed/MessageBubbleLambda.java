/*
 * Composes one chat message bubble under a layout direction chosen from its key. A flag from
 * isRtlText(key) is remembered and recomputed only when key changes. When the flag is true, the
 * bubble is forced to right-to-left; otherwise it keeps the ambient direction. All other
 * constructor values go unchanged to MessageBubbleContent, together with that flag.
 */
package unnamed;

import com.m57.hermescontrol.ui.chat.ChatMessage;

public final class MessageBubbleLambda implements SuspendFunction2 {
    public final String key;
    public final ChatMessage message;
    public final long timestamp;
    public final Function1Callback onPrimary;
    public final Function1Callback onSecondary;
    public final String title;
    public final String subtitle;
    public final boolean expanded;
    public final Function1Callback onAction;
    public final InlineNode colors;
    public final CoroutineScope style;
    public final MessageHost shape;
    public final ComposeProvider scrollState;
    public final BubbleOptions modifier;
    public final boolean selected;
    public final boolean enabled;

    public MessageBubbleLambda(String key, ChatMessage message, long timestamp, Function1Callback onPrimary, Function1Callback onSecondary, String title, String subtitle, boolean expanded, Function1Callback onAction, InlineNode colors, CoroutineScope style, MessageHost shape, ComposeProvider scrollState, BubbleOptions modifier, boolean selected, boolean enabled) {
        this.key = key;
        this.message = message;
        this.timestamp = timestamp;
        this.onPrimary = onPrimary;
        this.onSecondary = onSecondary;
        this.title = title;
        this.subtitle = subtitle;
        this.expanded = expanded;
        this.onAction = onAction;
        this.colors = colors;
        this.style = style;
        this.shape = shape;
        this.scrollState = scrollState;
        this.modifier = modifier;
        this.selected = selected;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        UiComposer composer = (UiComposer) composerArg;
        int intValue = (Integer) changedArg;
        // The changed bits let the composer skip the body. When it is skipped, skipToGroupEnd
        // keeps the slot table in step without recomposing.
        if (composer.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
            String label = key;
            boolean changedKey = composer.changed(label);
            Object it = composer.rememberedValue();
            // EmptyMarker.EMPTY marks a slot with nothing remembered yet, so the first composition
            // always computes the flag.
            if (changedKey || it == EmptyMarker.EMPTY) {
                it = CoroutineBuilders.isRtlText(label);
                composer.updateRememberedValue(it);
            }
            boolean isRtlOverride = (Boolean) it;
            LayoutDirectionKind direction;
            // Each branch opens its own replace group under a distinct key. Switching between
            // forced and ambient direction therefore replaces the group instead of reusing the
            // other branch's slots.
            if (isRtlOverride) {
                composer.startReplaceGroup(1156475287);
                composer.endReplaceGroup(false);
                direction = LayoutDirectionKind.Rtl;
            } else {
                composer.startReplaceGroup(1156476251);
                direction = (LayoutDirectionKind) composer.consume(LocalValues.layoutDirection);
                composer.endReplaceGroup(false);
            }
            // The chosen direction is provided through LocalValues.layoutDirection to the
            // remembered content lambda, so the bubble's content lays out with it.
            LocalProvider.provide(LocalValues.layoutDirection.provides(direction), ComposableLambdaFactory.rememberLambda(805457108, new MessageBubbleContent(message, timestamp, onPrimary, onSecondary, title, subtitle, expanded, onAction, colors, isRtlOverride, style, shape, scrollState, modifier, selected, enabled), composer), composer, 56);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
