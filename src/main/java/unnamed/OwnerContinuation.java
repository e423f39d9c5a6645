/*
 * Suspension state for owner.previewSubscription: on resume it stores the result, sets the sign
 * bit of label to mark a resumed call, and re-enters that method with itself.
 */
package unnamed;

public final class OwnerContinuation extends ContinuationBase {
    public Object result;
    public int label;
    public final AppHelper owner;

    public OwnerContinuation(AppHelper owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.previewSubscription(null, this);
    }
}
