package unnamed;

import com.m57.hermescontrol.data.model.BusySendMode;

import java.util.Iterator;
import java.util.List;

/**
 * Holds the settings screen state in a MutableStateFlow. Every update runs in a compare-and-set
 * loop, so concurrent writers do not drop each other's changes.
 */
public final class SettingsViewModel extends ViewModelBase {
    public final ViewModelScope dispatcher;
    public final MutableStateFlow _settings;
    public final ReadOnlyStateFlow settings;

    public SettingsViewModel(int flags) {
        super();
        ViewModelScope scope = AppLogger.SCOPE;
        scope.getClass();
        this.dispatcher = scope;
        // These defaults apply until syncState fills in stored values: an empty token, an empty
        // profile list and empty strings elsewhere.
        this._settings = StateFlows.create(new SettingsSnapshot("https://127.0.0.1:9119/", null, "", true, false, ThemeMode.SYSTEM, false, ToolMode.DEFAULT, false, null, false, false, BusySendMode.CORRECT, 30, 1.0F, false, true, true, true, false, false, false, EmptyLists.INSTANCE, null, "", "system", false, null, "", "https://127.0.0.1:9119/", "", null, false, null, "", false));
        this.settings = FlowAdapters.asReadOnly(this._settings);
        // Launched from the constructor, so the coroutine starts as soon as the view model exists.
        ViewModelKt.launch(ViewModelKt.getViewModelScope(this), this.dispatcher, new ConnectionStatusCoroutine(this, null, 0), 2);
    }

    public static final void syncState(SettingsViewModel settingsViewModel) {
        settingsViewModel.getClass();
        ServerProfileStore serverProfileStore = ServerProfileStore.INSTANCE;
        String sessionId = ServerProfileStore.currentSessionId();
        String serverUrl = ServerProfileStore.serverUrl();
        String storedToken = serverProfileStore.token();
        // A missing token is kept as an empty string.
        String token = storedToken == null ? "" : storedToken;
        boolean isLoggedIn = ServerProfileStore.isLoggedIn();
        boolean notifications = ServerProfileStore.settingsStore().current().notifications;
        ThemeMode theme = ServerProfileStore.settingsStore().current().theme;
        boolean compact = ServerProfileStore.settingsStore().current().compact;
        ToolMode toolMode = ServerProfileStore.settingsStore().current().toolMode;
        boolean streaming = ServerProfileStore.settingsStore().current().streaming;
        BusySendMode busyMode = ServerProfileStore.settingsStore().current().busyMode;
        int retryCount = ServerProfileStore.settingsStore().current().retryCount;
        float scale = ServerProfileStore.settingsStore().current().scale;
        boolean showTools = ServerProfileStore.settingsStore().current().showTools;
        boolean autoScroll = ServerProfileStore.settingsStore().current().autoScroll;
        boolean sounds = ServerProfileStore.settingsStore().current().sounds;
        boolean haptics = ServerProfileStore.settingsStore().current().haptics;
        boolean vibrate = ServerProfileStore.settingsStore().current().vibrate;
        boolean keepAwake = ServerProfileStore.settingsStore().current().keepAwake;
        boolean showThinking = ServerProfileStore.settingsStore().current().showThinking;
        List allProfiles = ServerProfileStore.servers();
        String language = ServerProfileStore.settingsStore().current().language;
        Iterator it = ((Iterable) allProfiles).iterator();
        Object match;
        // Linear search for the profile whose id equals the current session id; no match, or a
        // null label, leaves the label empty.
        do {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            match = it.next();
        } while (!EqualityKt.equal(((ServerEntry) match).id, sessionId));
        ServerEntry serverEntry = (ServerEntry) match;
        String serverLabel;
        if (serverEntry == null || (serverLabel = serverEntry.label) == null) {
            serverLabel = "";
        }
        Object parsed;
        // A URL that fails to parse leaves the host null instead of aborting the sync.
        try {
            parsed = ServerUrls.parse(serverUrl).value;
        } catch (Throwable th) {
            parsed = new Failure(th);
        }
        String serverHost = (String) (!(parsed instanceof Failure) ? parsed : null);
        MutableStateFlow mutableStateFlow = settingsViewModel._settings;
        Object value;
        SettingsSnapshot settingsSnapshot;
        // Retries on a fresh value whenever another writer changed the flow between the read and
        // the compare-and-set.
        do {
            value = mutableStateFlow.getValue();
            settingsSnapshot = (SettingsSnapshot) value;
        } while (!mutableStateFlow.compareAndSet(value, SettingsSnapshot.copy(settingsSnapshot, serverUrl, serverHost, token, isLoggedIn, notifications, theme, compact, toolMode, false, null, false, streaming, busyMode, retryCount, scale, showTools, autoScroll, sounds, haptics, vibrate, keepAwake, showThinking, allProfiles, sessionId, serverLabel, language, false, null, null, null, null, null, false, null, null, -67107072, 15)));
    }

    public final void resetSettings() {
        MutableStateFlow mutableStateFlow;
        Object value;
        // Uses the same compare-and-set retry as syncState, applied to the current snapshot.
        do {
            mutableStateFlow = this._settings;
        } while (!mutableStateFlow.compareAndSet(value = mutableStateFlow.getValue(), SettingsSnapshot.copy((SettingsSnapshot) value, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -201326593, 15)));
    }

    public final void setBooleanSetting(boolean value) {
        MutableStateFlow mutableStateFlow;
        Object current;
        do {
            mutableStateFlow = this._settings;
        } while (!mutableStateFlow.compareAndSet(current = mutableStateFlow.getValue(), SettingsSnapshot.copy((SettingsSnapshot) current, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, value, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -1048577, 15)));
        ServerProfileStore serverProfileStore = ServerProfileStore.INSTANCE;
        ServerProfileStore.settingsStore().update(new BooleanSettingUpdate(value, 0));
    }

    public SettingsViewModel() {
        this(0);
    }
}
