/*
 * Hands a two-argument suspend function to BaseWrapper and adds nothing of its own.
 */
package unnamed;

public final class WrappedContinuation extends BaseWrapper {
    public WrappedContinuation(SuspendFunction2 block) {
        super(block);
    }
}
