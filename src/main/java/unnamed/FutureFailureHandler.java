/*
 * Completion handler that looks for the next child after the stored callback and waits on it if it
 * can. It finalizes the owner's state and signals completion only when no child can be waited on.
 */
package unnamed;

public final class FutureFailureHandler extends JobNode {
    public final ConnectorsDeferred future;
    public final FinishingState owner;
    public final Object value;
    public final CancellableResume callback;

    public FutureFailureHandler(ConnectorsDeferred future, FinishingState owner, CancellableResume callback, Object value) {
        super();
        this.future = future;
        this.owner = owner;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final boolean isOnCancelling() {
        return false;
    }

    @Override
    public final void invoke(Throwable cause) {
        CancellableResume callback = this.callback;
        CancellableResume first = ConnectorsDeferred.nextChild(callback);
        ConnectorsDeferred future = this.future;
        FinishingState owner = this.owner;
        Object value = this.value;
        if (first == null || !future.tryWaitForChild(owner, first, value)) {
            // When no child could be waited on, the owner's list is closed and the search is
            // repeated once; only a second failure finalizes the state.
            owner.list.close(new ClosedMarker(2), 2);
            CancellableResume first2 = ConnectorsDeferred.nextChild(callback);
            if (first2 == null || !future.tryWaitForChild(owner, first2, value)) {
                future.afterCompletion(future.finalizeFinishingState(owner, value));
                return;
            }
        }
    }
}
