/*
 * Holds the defaults screen state as a StateFlow and loads the default list through loadDefault,
 * answering first from a seven-entry LruCache keyed by the current context window. Each state
 * change goes through a compareAndSet retry loop, so a concurrent update is re-read rather than
 * overwritten, and every load ends by launching LoadDefaultsTask in the view-model scope with the
 * key, the cache, the cached list and the refresh flag.
 */
package unnamed;

import androidx.collection.LruCache;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import java.util.List;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.EmptyList;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class DefaultsViewModel extends ViewModel {
    public final MutableStateFlow<DefaultsUiState> _uiState = StateFlowKt.MutableStateFlow(new DefaultsUiState(null, null, EmptyList.INSTANCE, false));
    public final StateFlow<DefaultsUiState> getUiState = FlowKt.asStateFlow(this._uiState);
    /**
     * Holds up to 7 lists, keyed by contextWindow.keyFor("default"); the same cache object is
     * handed to LoadDefaultsTask.
     */
    public final LruCache<String, List<?>> recentCache = new LruCache<>(7);

    public DefaultsViewModel() {
        // A switch of the active agent profile resets the defaults and loads them again.
        ProfileSwitchKt.onProfileSwitch(this, () -> {
            DefaultsUiState value;
            do {
                value = _uiState.getValue();
            } while (!_uiState.compareAndSet(value, DefaultsUiState.copy(value, false, EmptyList.INSTANCE, null, null, 8)));
            loadDefault(false);
            return kotlin.Unit.INSTANCE;
        });
    }

    public final void loadDefault(boolean z) {
        Object obj;
        try {
            AppHolder appHolder = AppHolder.INSTANCE;
            obj = AppHolder.current();
        } catch (Throwable th) {
            // A failing AppHolder.current() is caught and turned into null, so loading continues
            // without a context window and with no cache key.
            obj = ResultKt.createFailure(th);
        }
        if (obj instanceof Result.Failure) {
            obj = null;
        }
        ContextWindow contextWindow = (ContextWindow) obj;
        String str;
        if (contextWindow != null) {
            str = contextWindow.keyFor("default");
        } else {
            str = null;
        }
        LruCache<String, List<?>> cache = this.recentCache;
        // A forced reload (z true) drops the cached entry first, so the task starts with nothing
        // cached; without a key the cache is neither read nor cleared.
        if (z && str != null) {
            cache.remove(str);
        }
        Object cached;
        if (!z && str != null) {
            cached = cache.get(str);
        } else {
            cached = null;
        }
        MutableStateFlow<DefaultsUiState> mutableStateFlow = this._uiState;
        DefaultsUiState value;
        // A hit publishes the cached list at once with the boolean argument false; a miss passes
        // true and no list. The task below is launched in both cases.
        if (cached != null) {
            List list = (List) cached;
            do {
                value = mutableStateFlow.getValue();
            } while (!mutableStateFlow.compareAndSet(value, DefaultsUiState.copy(value, false, list, null, null, 8)));
        } else {
            do {
                value = mutableStateFlow.getValue();
            } while (!mutableStateFlow.compareAndSet(value, DefaultsUiState.copy(value, true, null, null, null, 10)));
        }
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadDefaultsTask(str, cache, cached, z, null, contextWindow, this, 9));
    }
}
