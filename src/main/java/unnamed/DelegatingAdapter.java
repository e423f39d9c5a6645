/*
 * ServiceAdapter that passes every call, with its arguments unchanged, to the AdapterDelegate it
 * creates in its constructor, and returns the delegate's result as is. It holds no other state, so
 * how listeners, lists and continuations are used is decided entirely by the delegate.
 */
package unnamed;

import java.util.List;

// Forwards every call to an internal delegate.
public final class DelegatingAdapter implements ServiceAdapter {

    /**
     * Shared instance; the constructor is still public, so more adapters can be made, each with
     * its own delegate.
     */
    public static final DelegatingAdapter instance = new DelegatingAdapter();
    public final AdapterDelegate delegate;

    public DelegatingAdapter() {
        // One delegate per adapter, created eagerly and never replaced because the field is final.
        this.delegate = new AdapterDelegate();
    }

    @Override
    public final Object query(QueryListener session) {
        return delegate.query(session);
    }

    @Override
    public final Object submit(String type,
            boolean debug,
            String data,
            SubmitListener listener) {
        return delegate.submit(type, debug, data, listener);
    }

    @Override
    public final Object execute(ExecuteParams responseCallback,
            SuspendCallback continuation) {
        // The continuation is handed over as is; this adapter adds no suspension handling of its
        // own.
        return delegate.execute(responseCallback, continuation);
    }

    @Override
    public final Object queryAll(List types,
            boolean onlySucceededCount,
            QueryAllListener listener) {
        return delegate.queryAll(types, onlySucceededCount, listener);
    }

    @Override
    public final Object fetch(String s,
            FetchListener listener) {
        return delegate.fetch(s, listener);
    }

    @Override
    public final Object perform(PerformParams callback,
            SuspendCallback continuation) {
        // Same pass-through as execute: the continuation goes to the delegate untouched.
        return delegate.perform(callback, continuation);
    }

    @Override
    public final Object refresh(QueryListener nativeListener) {
        return delegate.refresh(nativeListener);
    }

    @Override
    public final Object lookup(String event,
            LookupListener callback) {
        return delegate.lookup(event, callback);
    }

    @Override
    public final Object load(String success,
            LoadListener callback) {
        return delegate.load(success, callback);
    }

    @Override
    public final Object update(
            String pathId,
            List lifecycleIds,
            String additionalId,
            UpdateListener callback
    ) {
        // Arguments keep their order, and this adapter passes the same list object on.
        return delegate.update(pathId,
                lifecycleIds,
                additionalId,
                callback
        );
    }

    @Override
    public final Object prepare(Continuation continuation) {
        return delegate.prepare(continuation);
    }

    @Override
    public final Object release(Continuation continuation) {
        return delegate.release(continuation);
    }
}
