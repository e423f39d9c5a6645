/*
 * Captures every argument of one FastModeError.render call, plus two flag words and a salt, so the
 * call can be replayed later with a new composer. invoke unboxes the changed argument but discards
 * its value. It then sets the low bit of the stored flags, passes both flag words through
 * EmptyValue.updateFlags, hands everything to render and returns Unit.INSTANCE.
 */
package unnamed;

/**
 * Composable lambda that re-invokes its content function with the captured arguments.
 */
public final class ButtonLambdaWrapper implements SuspendFunction2 {

    public final SizedModifier modifier;
    public final Dimensions shape;
    public final ColumnScope colors;
    public final boolean enabled;
    public final InteractionHandle interactionSource;
    public final boolean selected;
    public final ElevationSpec elevation;
    public final BorderSpec border;
    public final ContentPaddingSpec contentPadding;
    public final AlignmentKey indication;
    public final ClipSpec clip;
    public final Function1Callback content;
    /**
     * First flag word; invoke always ORs in 1 before updateFlags, so a stored 6 reaches it as 7.
     */
    public final int flags;
    /**
     * Despite its name, used only as the second flag word: it goes through updateFlags unchanged
     * and is passed as render's default flags.
     */
    public final int minSize;
    /**
     * Passed to render unchanged as its last argument.
     */
    public final int salt;

    public ButtonLambdaWrapper(
            SizedModifier modifier, Dimensions shape, ColumnScope colors,
            boolean enabled, InteractionHandle interactionSource, boolean selected,
            ElevationSpec elevation, BorderSpec border, ContentPaddingSpec contentPadding,
            AlignmentKey indication, ClipSpec clip,
            Function1Callback content, int flags, int minSize, int salt
    ) {
        this.modifier = modifier;
        this.shape = shape;
        this.colors = colors;
        this.enabled = enabled;
        this.interactionSource = interactionSource;
        this.selected = selected;
        this.elevation = elevation;
        this.border = border;
        this.contentPadding = contentPadding;
        this.indication = indication;
        this.clip = clip;
        this.content = content;
        this.flags = flags;
        this.minSize = minSize;
        this.salt = salt;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer comp = (Composer) composer;
        ((Integer) changed).intValue();
        int changedFlags = EmptyValue.updateFlags(this.flags | 1);
        int defaultFlags = EmptyValue.updateFlags(this.minSize);
        FastModeError.render(
                this.modifier, this.shape, this.colors, this.enabled,
                this.interactionSource, this.selected, this.elevation,
                this.border, this.contentPadding, this.indication,
                this.clip, this.content, comp, changedFlags, defaultFlags, this.salt
        );
        return Unit.INSTANCE;
    }
}
