package unnamed;

import java.util.List;

public final class DefaultsViewModel extends bp6 {
    public final MutableStateFlow<DefaultsState> _uiState = a96.g(new DefaultsState(null, null, fu1.m, false));
    public final kv4 getUiState = qe0.l(this._uiState);
    public final mc0 recentCache = new mc0(7);

    public final void loadDefault(boolean z) {
        Object obj;
        // Any Throwable from AppHolder.current() is swallowed, which leaves no window and a null
        // key.
        try {
            AppHolder appHolder = AppHolder.INSTANCE;
            obj = AppHolder.current();
        } catch (Throwable th) {
            obj = new Failure(th);
        }
        if (obj instanceof Failure) {
            obj = null;
        }
        ContextWindow contextWindow = (ContextWindow) obj;
        String str;
        if (contextWindow != null) {
            str = contextWindow.get("default");
        } else {
            str = null;
        }
        mc0 cache = this.recentCache;
        // A true z sends the key to cache.l and skips the lookup, so a forced load never shows
        // cached data. A null key skips both steps.
        if (z && str != null) {
            cache.l(str);
        }
        Object cached;
        if (!z && str != null) {
            cached = cache.h(str);
        } else {
            cached = null;
        }
        MutableStateFlow<DefaultsState> mutableStateFlow = this._uiState;
        DefaultsState value;
        // A hit publishes the cached list with the flag false. A miss sets the flag true and
        // passes no list.
        if (cached != null) {
            List list = (List) cached;
            // The compareAndSet loop rereads and retries whenever another writer changed the state
            // in between, so that change is not overwritten.
            do {
                value = mutableStateFlow.getValue();
            } while (!mutableStateFlow.compareAndSet(value, DefaultsState.copy(value, false, list, null, null, 8)));
        } else {
            do {
                value = mutableStateFlow.getValue();
            } while (!mutableStateFlow.compareAndSet(value, DefaultsState.copy(value, true, null, null, null, 10)));
        }
        // The task starts on both hit and miss paths. It receives the key, the cache, the cached
        // value (or null) and z.
        t31.v(t31.s(this), null, new LoadDefaultsTask(str, cache, cached, z, null, contextWindow, this, 9), 3);
    }
}
