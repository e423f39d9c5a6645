/*
 * Function object that, when invoked, casts the first argument to Composer and calls
 * ComposeRenderer.render with the five captured values, that composer and
 * ChangedFlags.update(flags | 1), then returns Unit.INSTANCE; the second argument is ignored.
 */
package unnamed;

public final class LambdaWrapper implements SuspendFunction2 {

    /**
     * Chooses the branch taken in invoke; fixed at construction.
     */
    public final int arity;
    public final Transport modifier;
    public final CoroutineFunction3 content;
    public final Callback owner;
    public final SuspendFunction2 density;
    public final StateHolder state;
    /**
     * Passed to ChangedFlags.update with its low bit set on each call; the stored value itself
     * never changes.
     */
    public final int flags;

    public LambdaWrapper(Transport modifier,
            CoroutineFunction3 content,
            Callback owner,
            SuspendFunction2 density,
            StateHolder state,
            int flags, int arity) {
        this.arity = arity;
        this.modifier = modifier;
        this.content = content;
        this.owner = owner;
        this.density = density;
        this.state = state;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o1, Object o2) {

        // Every arity value takes the same path: the same render call with the same arguments.
        switch (this.arity) {
            case 0: {
                Composer composer = (Composer) o1;
                // The low bit is forced on whatever flags holds, so update always sees it set.
                int changed = ChangedFlags.update(this.flags | 1);
                ComposeRenderer.render(modifier, content, owner, density, state, composer, changed);
                return Unit.INSTANCE;
            }
            case 1: {
                Composer composer = (Composer) o1;
                int changed = ChangedFlags.update(this.flags | 1);
                ComposeRenderer.render(modifier, content, owner, density, state, composer, changed);
                return Unit.INSTANCE;
            }

            default: {
                Composer composer = (Composer) o1;
                int changed = ChangedFlags.update(this.flags | 1);
                ComposeRenderer.render(modifier, content, owner, density, state, composer, changed);
                return Unit.INSTANCE;
            }
        }
    }
}
