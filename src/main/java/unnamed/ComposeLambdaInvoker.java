/*
 * Captures the arguments of one ItemLayout.render call and repeats that call with the stored
 * values each time it is invoked with a composer; the flags passed on are derived from the stored
 * changedFlags, not from the changed argument.
 */
package unnamed;

public final class ComposeLambdaInvoker implements Function2 {

    public final SizedModifier modifier;
    public final Function2 content;
    public final LayoutState layoutState;
    public final boolean enabled;
    public final Callback onClick;

    public final boolean selected;
    public final boolean highlighted;

    public final Function2 leadingContent;

    public final Function2 trailingContent;

    public final ItemStyle style;

    public final int changedFlags;

    public final int defaultFlags;

    /**
     * Stores every argument by reference; changedFlags is adjusted only inside invoke, and
     * defaultFlags is passed on as given.
     */
    public ComposeLambdaInvoker(
            SizedModifier modifier,
            Function2 content,
            LayoutState layoutState,
            boolean enabled,
            Callback onClick,
            boolean selected,
            boolean highlighted,
            Function2 leadingContent,
            Function2 trailingContent,
            ItemStyle style,
            int changedFlags,
            int defaultFlags
    ) {
        this.modifier = modifier;
        this.content = content;
        this.layoutState = layoutState;
        this.enabled = enabled;
        this.onClick = onClick;
        this.selected = selected;
        this.highlighted = highlighted;

        this.leadingContent = leadingContent;
        this.trailingContent = trailingContent;
        this.style = style;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;

    }

    @Override
    public final Object invoke(
            final Object composer,
            final Object changedArg
    ) {
        // The cast and the unboxing throw if the composer is not a Composer or changedArg is null.
        Composer composer2 = (Composer) composer;
        int changed = (Integer) changedArg;
        // The lowest bit is forced on before ChangedFlags.update, so a stored changedFlags of 6
        // becomes 7 before the update.
        int i = ChangedFlags.update(this.changedFlags | 1);

        ItemLayout.render(
                modifier, content, layoutState, enabled, onClick,
                selected, highlighted, leadingContent, trailingContent, style, composer2, i, defaultFlags);
        return Unit.INSTANCE;
    }

}
