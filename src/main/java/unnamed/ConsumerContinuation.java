/*
 * Continuation for a suspending AppHelper.getSubscriptionState call: resuming stores the value in
 * result, marks label, and calls getSubscriptionState again with itself, returning what that call
 * returns.
 */
package unnamed;

public final class ConsumerContinuation extends ContinuationBase {
    public Object result;
    public int label;
    public final AppHelper owner;

    public ConsumerContinuation(AppHelper appHelper, ContinuationBase completion) {
        super(completion);
        this.owner = appHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the continuation as resumed
        this.label |= 0x80000000;
        return this.owner.getSubscriptionState(this);
    }
}
