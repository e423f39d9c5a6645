/*
 * Continuation state for SessionListViewModel.searchWithRetry: the L$, J$ and I$ fields keep that
 * method's values across suspensions, and label records where it resumes.
 */
package unnamed;

import java.io.IOException;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation6 extends ContinuationImpl {
    public String L$0;
    public SessionCategory L$1;
    public ServerConfig L$2;
    public IOException L$3;
    public long J$0;
    public int I$0;
    public int I$1;
    public int I$2;
    public Object result;
    public int label;
    public final SessionListViewModel this$0;

    public SuspendContinuation6(SessionListViewModel sessionListViewModel, Continuation continuationBase) {
        super(continuationBase);
        this.this$0 = sessionListViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks this as a resumed call; searchWithRetry is
        // re-entered with this continuation and continues from its saved state.
        this.label |= Integer.MIN_VALUE;
        return SessionListViewModel.searchWithRetry(this.this$0, null, null, 0L, null, 0, this);
    }
}
