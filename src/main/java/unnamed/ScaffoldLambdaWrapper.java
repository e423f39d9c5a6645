/*
 * Captures a layout's state, modifier, scroll state, callback, content and flags so
 * SnapshotParser.layout can be replayed with a new composer.
 */
package unnamed;

/**
 * Composable lambda that re-invokes the layout with the captured arguments.
 */
public final class ScaffoldLambdaWrapper extends SuspendLambda2 implements SuspendFunction2 {

    public final LayoutState state;
    public final SizedModifier modifier;
    public final ScrollState scrollState;
    public final Function1Callback callback;
    public final ComposableContent shape;
    public final int flags;

    public ScaffoldLambdaWrapper(
            LayoutState state,
            SizedModifier modifier,
            ScrollState scrollState,
            Function1Callback callback,
            ComposableContent shape,
            int flags
    ) {
        // Arity 2 matches invoke, which takes the composer and the changed value.
        super(2);
        this.state = state;
        this.modifier = modifier;
        this.scrollState = scrollState;
        this.callback = callback;
        this.shape = shape;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer comp = (Composer) composer;
        ((Number) changed).intValue();
        // The changed value must be a Number but is discarded; the stored flags get their low bit
        // set before updateFlags, so 4 becomes 5.
        int changedFlags = EmptyValue.updateFlags(this.flags | 1);
        SnapshotParser.layout(this.state, this.modifier, this.scrollState, this.callback, this.shape, comp, changedFlags);
        return Unit.INSTANCE;
    }
}
