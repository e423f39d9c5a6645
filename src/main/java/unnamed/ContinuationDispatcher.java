/*
 * Handles one emitted value for whichever flow this collector serves. kind selects the branch, and
 * receiver is cast to the type that branch expects. Most branches update a holder's
 * MutableStateFlow, cancel stale jobs or call an input-method API, then return Unit. Branches 7
 * and 10 return COROUTINE_SUSPENDED when their call suspends, and branch 8 ends collection by
 * throwing. If kind and receiver do not match, the first value causes a ClassCastException. Every
 * kind above 14 falls to the default branch.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.inputmethod.CursorAnchorInfo;

import com.m57.hermescontrol.data.model.ModelInfoResponse;
import com.m57.hermescontrol.data.model.ModelOptionKt;
import com.m57.hermescontrol.data.model.ModelProvider;

import java.util.ArrayList;
import java.util.List;

// One collector class shared by several flows; kind selects which flow it serves.
public final class ContinuationDispatcher implements FlowCollector {
    /**
     * Fixed at construction; picks the switch branch for every emitted value.
     */
    public final int kind;
    /**
     * The object a branch acts on; its required type depends on kind.
     */
    public final Object receiver;

    public ContinuationDispatcher(Object obj, int i) {
        this.kind = i;
        this.receiver = obj;
    }

    /**
     * frame is used only by branches 7 and 10, which may suspend.
     */
    @Override
    public final Object invokeSuspend(Object obj, Continuation frame) {
        int i = this.kind;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        int i2 = 0;
        Unit unit = Unit.INSTANCE;
        Object obj2 = this.receiver;
        switch (i) {
            // A new context window resets the connector repository before anything is loaded for
            // it.
            case 0:
                ContextWindow contextWindow = (ContextWindow) obj;
                ConnectorRepository connectorRepository = (ConnectorRepository) obj2;
                long generation = connectorRepository.loadGeneration;
                MutableStateFlow mutableStateFlow = connectorRepository.state;
                ArrayList arrayList = connectorRepository.pendingJobs;
                // The generation counter is incremented before any cancellation.
                connectorRepository.loadGeneration = generation + 1L;
                Job job = connectorRepository.loadJob;
                if (job != null) {
                    job.cancel(null);
                }
                // Cancels each pending job, then clears the list so none is cancelled twice.
                int size = arrayList.size();
                while (i2 < size) {
                    Object obj3 = arrayList.get(i2);
                    i2++;
                    ((CancellableJob) obj3).cancel(null);
                }
                arrayList.clear();
                SnapshotStore.resetState(connectorRepository.pendingState);
                // Publishes a fresh state built from the new window, so the UI never shows the old
                // window's data.
                AccountConnectorsState accountConnectorsState = new AccountConnectorsState(contextWindow, 511);
                mutableStateFlow.getClass();
                mutableStateFlow.updateState(null, accountConnectorsState);
                // A non-null window triggers a refresh. A null window instead retries
                // compareAndSet until the copy, with its first flag cleared, lands on the latest
                // value.
                if (contextWindow != null) {
                    connectorRepository.refresh();
                } else {
                    Object current;
                    while (!mutableStateFlow.compareAndSet(current = mutableStateFlow.getValue(),
                            AccountConnectorsState.copy((AccountConnectorsState) current, false, null, null, null, null, null, null, null, false, 1022))) {
                    }
                }
                return unit;
            case 1:
                Unit unit2 = (Unit) obj;
                ModelSelector modelSelector = (ModelSelector) obj2;
                // Stylus handwriting is started only on API level 34 and above; older versions
                // ignore the event.
                if (Build.VERSION.SDK_INT >= 34) {
                    modelSelector.getInputMethodManager().startStylusHandwriting((View) modelSelector.view);
                }
                return unit;
            case 2:
                Unit unit3 = (Unit) obj;
                ((ModelSelector) obj2).refreshInput();
                return unit;
            case 3:
                Event event = (Event) obj;
                Holder holder = (Holder) obj2;
                MutableStateFlow mutableStateFlow2 = holder.state;
                // Events are forwarded only when the state is none of loading, error or empty; in
                // those states they are dropped.
                if (!(mutableStateFlow2.getValue() instanceof LoadingState) && !(mutableStateFlow2.getValue() instanceof ErrorState) && !(mutableStateFlow2.getValue() instanceof EmptyState)) {
                    mutableStateFlow2.putValue(event);
                    // An UpdateAvailable event is also remembered on the holder.
                    if (event instanceof UpdateAvailable) {
                        holder.availableUpdate = (UpdateAvailable) event;
                    }
                }
                return unit;
            case 4:
                Trigger trigger = (Trigger) obj;
                Slot slot = ((Holder2) obj2).slot;
                MutableStateFlow mutableStateFlow3 = (MutableStateFlow) slot.state;
                // Triggers only when the snapshot is ready and not in progress, the slot is
                // enabled, and the text is non-null and not blank.
                if (((Snapshot) mutableStateFlow3.getValue()).ready && slot.enabled && !((Snapshot) mutableStateFlow3.getValue()).inProgress) {
                    String str2 = (String) ((Callback) slot.textProvider).invoke();
                    if (str2 != null && !StringUtils.isBlank(str2)) {
                        slot.trigger(true);
                    }
                }
                return unit;
            case 5:
                ContextWindow contextWindow2 = (ContextWindow) obj;
                ChatState chatState = (ChatState) obj2;
                ContextWindow contextWindow3 = chatState.contextWindow;
                MutableStateFlow mutableStateFlow4 = chatState.uiState;
                // Does nothing when the window has not changed. Otherwise it clears the items, the
                // cache and all pending values.
                if (!EqualityKt.areEqual(contextWindow3, contextWindow2)) {
                    EmptyList list = EmptyList.INSTANCE;
                    chatState.items = list;
                    chatState.contextWindow = contextWindow2;
                    chatState.cache.clear();
                    chatState.pendingSelection = null;
                    chatState.pendingQuery = null;
                    chatState.pendingResult = null;
                    // Keeps a running load when it already targets the new window; otherwise it
                    // cancels the load and forgets it.
                    if (!EqualityKt.areEqual(chatState.loadingContext, contextWindow2)) {
                        Job job2 = chatState.loadJob;
                        if (job2 != null) {
                            job2.cancel(null);
                        }
                        chatState.loadJob = null;
                        chatState.loadingContext = null;
                    }
                    // Auto-refresh happens only when the new window is non-null and autoRefresh is
                    // on.
                    boolean z = contextWindow2 != null && ((ChatUiState) mutableStateFlow4.getValue()).autoRefresh;
                    Object value;
                    // The compareAndSet loop re-applies the copy, with an empty list and the new
                    // flag, to whatever value is current.
                    do {
                        value = mutableStateFlow4.getValue();
                    } while (!mutableStateFlow4.compareAndSet(value, ChatUiState.copy((ChatUiState) value, null, null, null, null, null, false, false, false, null, null, false, false, false, false, null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, false, 0, false, false, false, false, false, null, null, false, false, list, null, z, null, null, null, null, null, null, false, false, null, null, null, null, null, false, null, null, null, null, null, null, 0L, null, null, null, null, null, false, null, false, null, -1, -151553, 8191)));
                    if (z) {
                        chatState.load();
                    }
                }
                return unit;
            case 6:
                CursorAnchorInfo cursorAnchorInfo = (CursorAnchorInfo) obj;
                ModelSelector modelSelector2 = ((Holder3) obj2).modelSelector;
                modelSelector2.getInputConnection().updateCursorAnchorInfo((View) modelSelector2.view, cursorAnchorInfo);
                return unit;
            case 7:
                Unit unit4 = (Unit) obj;
                Loader loader = (Loader) obj2;
                // Skips loading when the paging state is already Loaded.
                if (!(loader.pagingState.current() instanceof Loaded)) {
                    Object coroutineScope = Loader.loadPage(loader, true, frame);
                    // Returns COROUTINE_SUSPENDED when loadPage suspends, so the collector
                    // suspends too.
                    return coroutineScope == coroutineSingletons ? coroutineScope : unit;
                }
                return unit;
            case 8:
                ((ObjectRef) obj2).element = obj;
                // Stores the value, then throws with this collector, so collection leaves at the
                // first emission.
                throw new SuspendInterrupt(this);
            case 9:
                // Only false resets the swipe, setting offset to 0 and active to false; true
                // leaves it as it is.
                if (!((Boolean) obj).booleanValue()) {
                    SwipeState swipeState = (SwipeState) obj2;
                    swipeState.offset = 0.0f;
                    swipeState.active = false;
                }
                return unit;
            case 10:
                Object apply = ((Snapshotter) obj2).apply((ContextWindow) obj, frame);
                // Passes suspension up in the same way as branch 7.
                return apply == coroutineSingletons ? apply : unit;
            case 11:
                UpdateRequest updateRequest = (UpdateRequest) obj;
                ModelLoader modelLoader = (ModelLoader) obj2;
                ContextWindow contextWindow4 = updateRequest.contextWindow;
                // A request without a window falls back to the loader's default window.
                if (contextWindow4 == null) {
                    contextWindow4 = (ContextWindow) modelLoader.defaultContext.invoke();
                }
                // A change of window cancels the info job and records the new window before the
                // state is updated.
                boolean areEqual = EqualityKt.areEqual(modelLoader.currentContext, contextWindow4);
                if (!areEqual) {
                    Job job3 = modelLoader.infoJob;
                    if (job3 != null) {
                        job3.cancel(null);
                    }
                    modelLoader.infoJob = null;
                    modelLoader.currentContext = contextWindow4;
                }
                MutableStateFlow mutableStateFlow5 = modelLoader.state;
                Object value2;
                ModelState modelState;
                ModelInfoResponse modelInfoResponse;
                List<ModelProvider> providers;
                do {
                    value2 = mutableStateFlow5.getValue();
                    modelState = (ModelState) value2;
                    // Keeps the model info only when the window is unchanged; a new window drops
                    // it, so capabilities cannot leak across windows.
                    if (!areEqual) {
                        modelInfoResponse = null;
                    } else {
                        modelInfoResponse = modelState.modelInfo;
                    }
                    // Providers are recomputed inside the loop so that each retry uses the current
                    // model info.
                    providers = ModelOptionKt.withModelInfoCapabilities(updateRequest.providers, modelInfoResponse);
                } while (!mutableStateFlow5.compareAndSet(value2, ModelState.copy(modelState, false, updateRequest.selectedModel, providers, modelInfoResponse, null, null, null, null, null, null, null, null, false, false, false, false, null, false, null, null, 1048561)));
                return unit;
            case 12:
                ((SliderHolder) obj2).position.setValue(((Number) obj).floatValue());
                return unit;
            case 13:
                String str3 = (String) obj;
                QueryHolder queryHolder = (QueryHolder) obj2;
                MutableStateFlow mutableStateFlow6 = queryHolder.state;
                Object value3;
                do {
                    value3 = mutableStateFlow6.getValue();
                } while (!mutableStateFlow6.compareAndSet(value3, FilterState.copy((FilterState) value3, false, null, null, null, null, str3, 31)));
                // A non-null query is stored and then run. A null query is stored and the result
                // list is emptied.
                if (str3 != null) {
                    queryHolder.runQuery();
                    return unit;
                }
                Object value4;
                while (!mutableStateFlow6.compareAndSet(value4 = mutableStateFlow6.getValue(), FilterState.copy((FilterState) value4, false, EmptyList.INSTANCE, null, null, null, null, 57))) {
                }
                return unit;
            case 14:
                LifecycleEvent event2 = (LifecycleEvent) obj;
                Counter counter = (Counter) obj2;
                // Counts start and resume up by one and pause, stop and destroy down by one; other
                // events leave the count unchanged.
                if (!(event2 instanceof StartEvent) && !(event2 instanceof ResumeEvent)) {
                    if (!(event2 instanceof PauseEvent) && !(event2 instanceof StopEvent) && !(event2 instanceof DestroyEvent)) {
                        return unit;
                    }
                    counter.setCount(counter.getCount() - 1);
                    return unit;
                }
                counter.setCount(counter.getCount() + 1);
                return unit;
            // Ignores the string value and only sets loading to false.
            default:
                String str4 = (String) obj;
                ((EmptyCallback) obj2).loading.setValue(Boolean.FALSE);
                return unit;
        }
    }
}
