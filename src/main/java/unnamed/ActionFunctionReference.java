/*
 * Runs one of many view-model actions, chosen by the stored switchIndex, against the receiver kept
 * by the base class, which it casts to the view-model type that branch expects. Most branches
 * replace a MutableStateFlow value with a compare-and-set retry loop: read the current value,
 * build a copy, and retry if another writer changed it in between, so no concurrent update is
 * lost. Other branches call a view-model method, cancel a job, or update the state and then launch
 * a coroutine in the view model's scope. Any throwable, checked or not, leaves run unchanged
 * through rethrow.
 */
package unnamed;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * The receiver given to the constructor must have the type that the branch chosen by switchIndex
 * casts it to; a mismatch throws ClassCastException only when run is called, not at construction.
 */
public final class ActionFunctionReference extends FunctionReferenceBase implements ClickAction {
    /**
     * Chooses the branch in run; any value without an explicit case falls to the default branch,
     * which treats the receiver as a WebhooksViewModel.
     */
    public final int switchIndex;

    /**
     * All reference metadata goes to the base class unchanged; only switchIndex is kept here.
     */
    public ActionFunctionReference(int arity, Object receiver, Class owner, String funcName, String signature, int flags, int extra, int switchIndex) {
        super(arity, receiver, owner, funcName, signature, flags, extra);
        this.switchIndex = switchIndex;
    }

    @Override
    public final Object run() {
        try {
            int index = this.switchIndex;
            Unit unit = Unit.INSTANCE;
            Object target = this.receiver;
            switch (index) {
                case 0: {
                    MutableStateFlow state = ((PluginViewModel) target).state;
                    Object value;
                    // compareAndSet fails if another writer replaced the value after getValue, so
                    // the copy is rebuilt from the fresh value until one attempt succeeds; the
                    // same loop shape recurs in the branches below.
                    do {
                        value = state.getValue();
                    } while (!state.compareAndSet(value, PluginUiState.copy((PluginUiState) value, null, false, null, null, null, null, null, false, false, false, null, null, null, null, false, null, null, null, null, false, null, null, false, null, false, null, null, null, null, 1073741791)));
                    return unit;
                }
                case 1:
                    ((PluginViewModel) target).dismiss();
                    return unit;
                case 2: {
                    PluginViewModel pluginViewModel = (PluginViewModel) target;
                    MutableStateFlow state = pluginViewModel.state;
                    PendingRequest request = ((PluginUiState) state.getValue()).pendingRequest;
                    // The pending request is applied only when one exists and no operation is
                    // active; the dialog is dismissed first, and the update runs only if the
                    // request's window is the window current now.
                    if (request != null && ((PluginUiState) state.getValue()).activeOperation == null) {
                        pluginViewModel.dismiss();
                        ContextWindow contextWindow = request.contextWindow;
                        Object current;
                        // If reading the current window throws, the Failure is turned into null
                        // below, so the request then matches only when its own window is also
                        // null.
                        try {
                            AppHolder appHolder = AppHolder.INSTANCE;
                            current = AppHolder.currentContextWindow();
                        } catch (Throwable th) {
                            current = new Failure(th);
                        }
                        if (current instanceof Failure) {
                            current = null;
                        }
                        if (Intrinsics.areEqual(contextWindow, current)) {
                            pluginViewModel.update(request.pluginId, true);
                        }
                    }
                    return unit;
                }
                case 3:
                    ((PluginViewModel) target).dismiss();
                    return unit;
                case 4: {
                    MutableStateFlow state = ((DialogViewModel) target).state;
                    Object value;
                    do {
                        value = state.getValue();
                    } while (!state.compareAndSet(value, DialogUiState.copy((DialogUiState) value, false, null, null, null, null, null, 55)));
                    return unit;
                }
                case 5: {
                    MutableStateFlow state = ((ProfilesViewModel) target).uiState;
                    Object value;
                    do {
                        value = state.getValue();
                    } while (!state.compareAndSet(value, ProfilesUiState.copy((ProfilesUiState) value, false, null, null, null, null, false, null, null, false, null, false, null, false, null, null, false, null, null, false, 524159)));
                    return unit;
                }
                case 6: {
                    MutableStateFlow state = ((AuthViewModel) target).state;
                    Object value;
                    do {
                        value = state.getValue();
                    } while (!state.compareAndSet(value, AuthUiState.copy((AuthUiState) value, false, null, null, null, null, null, null, null, null, null, null, null, null, null, 16375)));
                    return unit;
                }
                case 7: {
                    AuthViewModel authViewModel = (AuthViewModel) target;
                    MutableStateFlow state = authViewModel.state;
                    AuthUiState authState = (AuthUiState) state.getValue();
                    // Trimming comes before the emptiness check, so a code of only whitespace
                    // shows the prompt instead of starting the request.
                    String code = StringsKt.trim(authState.authCode).toString();
                    if (code.length() == 0) {
                        Object value;
                        do {
                            value = state.getValue();
                        } while (!state.compareAndSet(value, AuthUiState.copy((AuthUiState) value, false, null, null, null, null, null, null, null, null, null, null, null, "Paste the authorization code first.", null, 12287)));
                    } else {
                        Object value;
                        do {
                            value = state.getValue();
                        } while (!state.compareAndSet(value, AuthUiState.copy((AuthUiState) value, false, null, null, null, null, null, null, null, null, null, null, "pending", null, null, 10239)));
                        // The task gets the state snapshot read before the update above, together
                        // with the trimmed code.
                        Coroutines.launch(Coroutines.viewModelScope(authViewModel), null, new ViewModelTask(authViewModel, authState, code, null, 5), 3);
                    }
                    return unit;
                }
                case 8: {
                    AuthViewModel authViewModel = (AuthViewModel) target;
                    MutableStateFlow state = authViewModel.state;
                    // flowId is captured before the reset below, so the cleanup task receives the
                    // value from before the reset.
                    String flowId = ((AuthUiState) state.getValue()).flowId;
                    Job job = authViewModel.job;
                    // Any running auth job is cancelled before the state returns to IDLE.
                    if (job != null) {
                        job.cancel(null);
                    }
                    Object value;
                    do {
                        value = state.getValue();
                    } while (!state.compareAndSet(value, AuthUiState.copy((AuthUiState) value, false, null, null, null, null, AuthPhase.IDLE, null, null, "", null, "", "pending", null, null, 8799)));
                    // Cleanup is launched only when the captured flowId is non-empty.
                    if (flowId.length() > 0) {
                        Coroutines.launch(Coroutines.viewModelScope(authViewModel), null, new CleanupTask(19, flowId, null), 3);
                    }
                    return unit;
                }
                case 9: {
                    AuthViewModel authViewModel = (AuthViewModel) target;
                    // Works like case 8, but launches no cleanup task afterwards.
                    Job job = authViewModel.job;
                    if (job != null) {
                        job.cancel(null);
                    }
                    MutableStateFlow state = authViewModel.state;
                    Object value;
                    do {
                        value = state.getValue();
                    } while (!state.compareAndSet(value, AuthUiState.copy((AuthUiState) value, false, null, null, null, null, AuthPhase.IDLE, null, null, "", null, "", "pending", null, null, 8735)));
                    return unit;
                }
                case 10: {
                    // Teardown order is: cancel the controller's scope, stop monitoring, then
                    // close the transport; if a lateinit field was never set,
                    // UninitializedPropertyAccessException is thrown instead.
                    ConnectionController controller = (ConnectionController) target;
                    CoroutineScope coroutineScope = controller.coroutineScope;
                    if (coroutineScope == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
                        // Unreachable, because the call above always throws.
                        throw null;
                    }
                    RuntimeHelpers.cancelScope(coroutineScope, null);
                    controller.stopMonitoring();
                    ConnectionManager connectionManager = controller.connectionManager;
                    if (connectionManager != null) {
                        connectionManager.transport.close();
                        return unit;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("connectionManager");
                    throw null;
                }
                case 11: {
                    SessionListViewModel sessionListViewModel = (SessionListViewModel) target;
                    MutableStateFlow state = sessionListViewModel.state;
                    SessionsUiState sessionsUiState = (SessionsUiState) state.getValue();
                    Integer nextOffset = sessionsUiState.searchNextOffset;
                    // The next search page loads only if there is an offset, a search query, no
                    // search or load-more already running, and more results remain, so repeated
                    // triggers do not request the same page twice.
                    if (nextOffset != null && sessionsUiState.hasSearchQuery() && !sessionsUiState.isSearching && !sessionsUiState.isLoadingMoreSearch && sessionsUiState.searchHasMore) {
                        int offset = nextOffset.intValue();
                        // The epoch, offset, window and pre-update state snapshot are all captured
                        // before the launch and passed to the coroutine.
                        long epoch = sessionListViewModel.epoch;
                        Object current;
                        try {
                            AppHolder appHolder = AppHolder.INSTANCE;
                            current = AppHolder.currentContextWindow();
                        } catch (Throwable th) {
                            current = new Failure(th);
                        }
                        // A failure while reading the current window gives a null window instead
                        // of aborting the load.
                        ContextWindow contextWindow = (ContextWindow) (current instanceof Failure ? null : current);
                        Object value;
                        do {
                            value = state.getValue();
                        } while (!state.compareAndSet(value, SessionsUiState.copy((SessionsUiState) value, null, false, false, null, 0, false, null, null, null, false, null, false, null, null, null, null, false, false, 0, false, false, false, null, null, false, null, false, null, null, true, false, null, null, false, null, false, null, null, -536870913, 62)));
                        // The launched job replaces whatever job loadMoreJob held before.
                        sessionListViewModel.loadMoreJob = Coroutines.launch(Coroutines.viewModelScope(sessionListViewModel), null, new LoadMoreCoroutine(offset, epoch, null, contextWindow, sessionsUiState, sessionListViewModel), 3);
                    }
                    return unit;
                }
                case 12: {
                    UpdateViewModel updateViewModel = (UpdateViewModel) target;
                    // Nothing is started while the update state is a BusyState, so repeated clicks
                    // do not start overlapping syncs.
                    if (!(updateViewModel.updateState.getValue() instanceof BusyState)) {
                        CoroutineScope scope = ConfigSync.scope;
                        GitHubReleaseClient releaseClient = updateViewModel.releaseClient;
                        String repository = updateViewModel.repository;
                        CoroutineDispatcher dispatcher = updateViewModel.dispatcher;
                        ConfigSync.syncConfig(releaseClient, repository, dispatcher, 8);
                    }
                    return unit;
                }
                case 13:
                    ((UpdateViewModel) target).retry();
                    return unit;
                case 14: {
                    SettingsViewModel settingsViewModel = (SettingsViewModel) target;
                    MutableStateFlow settingsState = settingsViewModel.settingsState;
                    // A token that is empty or only whitespace stops the save with an error
                    // message in the state; nothing is persisted in that case.
                    if (StringsKt.isBlank(((SettingsUiState) settingsState.getValue()).token)) {
                        Object value;
                        do {
                            value = settingsState.getValue();
                        } while (!settingsState.compareAndSet(value, SettingsUiState.copy((SettingsUiState) value, null, null, null, false, false, null, false, null, false, "\u274c Token is required", false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -513, 15)));
                        return unit;
                    }
                    SettingsUiState settings = (SettingsUiState) settingsState.getValue();
                    Object parsed;
                    // An address that fails to parse is caught as a Failure and becomes null, and
                    // null falls back to the fixed default below.
                    try {
                        parsed = Urls.parse(settings.serverAddress).base.value;
                    } catch (Throwable th) {
                        parsed = new Failure(th);
                    }
                    String address = (String) (parsed instanceof Failure ? null : parsed);
                    String serverUrl = address == null ? "https://127.0.0.1:9119/" : address;
                    AppHolder appHolder = AppHolder.INSTANCE;
                    // Server URL and token are stored first, then each setting is written through
                    // its own preference update.
                    appHolder.setServerUrl(serverUrl);
                    appHolder.setToken(settings.token);
                    boolean autoReconnect = settings.autoReconnect;
                    AppHolder.preferences().update(new BooleanPreferenceUpdate(autoReconnect, 1));
                    boolean showNotifications = settings.showNotifications;
                    AppHolder.preferences().update(new BooleanPreferenceUpdate(showNotifications, 11));
                    ThemeMode theme = settings.theme;
                    AppHolder.preferences().update(new PreferenceUpdate(theme, 14));
                    boolean dynamicColor = settings.dynamicColor;
                    AppHolder.preferences().update(new BooleanPreferenceUpdate(dynamicColor, 2));
                    TextSize fontScale = settings.fontScale;
                    AppHolder.preferences().update(new PreferenceUpdate(fontScale, 12));
                    boolean hapticFeedback = settings.hapticFeedback;
                    AppHolder.preferences().update(new BooleanPreferenceUpdate(hapticFeedback, 6));
                    int historyLimit = settings.historyLimit;
                    AppHolder.preferences().update(new IntPreferenceUpdate(historyLimit, 2));
                    boolean showTimestamps = settings.showTimestamps;
                    AppHolder.preferences().update(new BooleanPreferenceUpdate(showTimestamps, 10));
                    boolean compactMode = settings.compactMode;
                    AppHolder.preferences().update(new BooleanPreferenceUpdate(compactMode, 8));
                    boolean confirmDelete = settings.confirmDelete;
                    AppHolder.preferences().update(new BooleanPreferenceUpdate(confirmDelete, 3));
                    boolean streamResponses = settings.streamResponses;
                    AppHolder.preferences().update(new BooleanPreferenceUpdate(streamResponses, 9));
                    boolean keepScreenOn = settings.keepScreenOn;
                    AppHolder.preferences().update(new BooleanPreferenceUpdate(keepScreenOn, 5));
                    boolean debugLogging = settings.debugLogging;
                    AppHolder.preferences().update(new BooleanPreferenceUpdate(debugLogging, 0));
                    // The connection registry is restarted only after all preference writes have
                    // been issued.
                    ConnectionRegistry.DEFAULT.restart();
                    // One status coroutine is launched on the view model's own scope before the
                    // state update and another after it; they differ in their last constructor
                    // argument and launch options.
                    Coroutines.launch(Coroutines.viewModelScope(settingsViewModel), settingsViewModel.scope, new ConnectionStatusCoroutine(settingsViewModel, null, 1), 2);
                    Object value;
                    do {
                        value = settingsState.getValue();
                    } while (!settingsState.compareAndSet(value, SettingsUiState.copy((SettingsUiState) value, null, null, null, false, false, null, false, null, true, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -769, 15)));
                    Coroutines.launch(Coroutines.viewModelScope(settingsViewModel), null, new ConnectionStatusCoroutine(settingsViewModel, null, 3), 3);
                    return unit;
                }
                case 15: {
                    MutableStateFlow state = ((SheetViewModel) target).state;
                    Object value;
                    do {
                        value = state.getValue();
                    } while (!state.compareAndSet(value, SheetUiState.copy((SheetUiState) value, null, null, false, false, null, null, null, 63)));
                    return unit;
                }
                case 16: {
                    MutableStateFlow state = ((ComposerViewModel) target).state;
                    Object value;
                    do {
                        // The copy is given an empty string and an empty list for two of its
                        // fields.
                        value = state.getValue();
                    } while (!state.compareAndSet(value, ComposerUiState.copy((ComposerUiState) value, false, null, null, null, false, null, null, false, false, null, "", EmptyList.INSTANCE, false, null, null, null, false, null, null, null, false, null, null, null, false, null, false, null, false, null, null, -11265, 3)));
                    return unit;
                }
                case 17: {
                    MutableStateFlow state = ((ComposerViewModel) target).state;
                    Object value;
                    do {
                        value = state.getValue();
                    } while (!state.compareAndSet(value, ComposerUiState.copy((ComposerUiState) value, false, null, null, null, false, null, null, false, false, null, null, null, false, null, null, null, false, null, null, null, false, null, null, null, false, null, false, null, false, null, null, -3932161, 3)));
                    return unit;
                }
                case 18:
                    ((ComposerViewModel) target).submit();
                    return unit;
                case 19: {
                    MutableStateFlow state = ((ComposerViewModel) target).state;
                    Object value;
                    do {
                        value = state.getValue();
                    } while (!state.compareAndSet(value, ComposerUiState.copy((ComposerUiState) value, false, null, null, null, false, null, null, false, false, null, null, null, false, null, null, null, false, null, null, null, false, null, null, null, false, null, false, null, false, null, null, -9, 3)));
                    return unit;
                }
                case 20: {
                    StateHolder stateHolder = (StateHolder) target;
                    MutableStateFlow state = stateHolder.state;
                    FormState formState = (FormState) state.getValue();
                    // A command that is empty or only whitespace sets an error message and returns
                    // without launching a run.
                    if (StringsKt.isBlank(formState.command)) {
                        Object value;
                        do {
                            value = state.getValue();
                        } while (!state.compareAndSet(value, FormState.copy((FormState) value, false, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, "Command is required", null, null, null, false, false, null, null, null, null, false, false, null, false, false, false, false, false, false, -262145, 31)));
                        return unit;
                    }
                    Object value;
                    do {
                        value = state.getValue();
                    } while (!state.compareAndSet(value, FormState.copy((FormState) value, false, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, false, null, null, null, null, false, true, null, false, false, false, false, false, false, -536870913, 31)));
                    // The coroutine receives the form snapshot read before the state update above.
                    Coroutines.launch(Coroutines.viewModelScope(stateHolder), null, new RunCommandCoroutine(formState, stateHolder, null, 1), 3);
                    return unit;
                }
                case 21:
                    ((StateHolder) target).stop();
                    return unit;
                case 22: {
                    MutableStateFlow state = ((StateHolder) target).state;
                    Object value;
                    do {
                        value = state.getValue();
                    } while (!state.compareAndSet(value, FormState.copy((FormState) value, false, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, false, null, null, null, null, false, false, null, false, false, false, false, false, false, -262145, 31)));
                    return unit;
                }
                // Cases 23 and 24 both call reload.
                case 23:
                    ((StateHolder) target).reload();
                    return unit;
                case 24:
                    ((StateHolder) target).reload();
                    return unit;
                case 25: {
                    MutableStateFlow state = ((EditorViewModel) target).state;
                    Object value;
                    do {
                        value = state.getValue();
                    } while (!state.compareAndSet(value, EditorUiState.copy((EditorUiState) value, false, null, null, null, null, null, null, null, null, null, 1015)));
                    return unit;
                }
                case 26: {
                    MutableStateFlow stateFlow = ((DefaultsViewModel) target).stateFlow;
                    Object value;
                    do {
                        value = stateFlow.getValue();
                    } while (!stateFlow.compareAndSet(value, DefaultsUiState.copy((DefaultsUiState) value, false, null, null, null, 7)));
                    return unit;
                }
                default: {
                    MutableStateFlow state = ((WebhooksViewModel) target).state;
                    Object value;
                    do {
                        value = state.getValue();
                    } while (!state.compareAndSet(value, WebhooksUiState.copy$default((WebhooksUiState) value, false, false, false, null, null, null, null, false, null, null, null, null, null, null, null, false, null, 131007)));
                    return unit;
                }
            }
        } catch (Throwable undeclared) {
            // Lets checked exceptions from any branch escape run without being wrapped.
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is.
        throw (T) thrown;
    }
}
