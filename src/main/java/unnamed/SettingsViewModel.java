package unnamed;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import com.m57.hermescontrol.data.model.BusySendMode;
import com.m57.hermescontrol.theme.ThemePreference;
import com.m57.hermescontrol.theme.ThemePreset;

import java.util.Iterator;
import java.util.List;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Holds the settings screen state in a MutableStateFlow. Every update runs in a compare-and-set
 * loop, so concurrent writers do not drop each other's changes.
 */
public final class SettingsViewModel extends ViewModel {
    public final CoroutineDispatcher dispatcher;
    public final MutableStateFlow _settings;
    public final StateFlow settings;

    public SettingsViewModel(int flags) {
        super();
        CoroutineDispatcher scope = Dispatchers.getIO();
        scope.getClass();
        this.dispatcher = scope;
        // These defaults apply until syncState fills in stored values: an empty token, an empty
        // profile list and empty strings elsewhere.
        this._settings = StateFlowKt.MutableStateFlow(new SettingsSnapshot("https://127.0.0.1:9119/", null, "", true, false, ThemePreference.SYSTEM, false, ThemePreset.DEFAULT, false, null, false, false, BusySendMode.CORRECT, 30, 1.0F, false, true, true, true, false, false, false, CollectionsKt.emptyList(), null, "", "system", false, null, "", "https://127.0.0.1:9119/", "", null, false, null, "", false));
        this.settings = FlowKt.asStateFlow(this._settings);
        // Launched from the constructor, so the coroutine starts as soon as the view model exists.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), this.dispatcher, CoroutineStart.DEFAULT, (scope1, completion) -> { syncState(this); return Unit.INSTANCE; });
    }

    public static final void syncState(SettingsViewModel settingsViewModel) {
        settingsViewModel.getClass();
        ServerProfileStore serverProfileStore = ServerProfileStore.INSTANCE;
        String sessionId = ServerProfileStore.currentSessionId();
        String serverUrl = ServerProfileStore.serverUrl();
        String storedToken = serverProfileStore.token();
        // A missing token is kept as an empty string.
        String token = storedToken == null ? "" : storedToken;
        boolean isLoggedIn = ServerProfileStore.settingsStore().current().autoReconnect;
        boolean notifications = ServerProfileStore.settingsStore().current().restoreLastSession;
        ThemePreference theme = ServerProfileStore.settingsStore().current().theme;
        boolean compact = ServerProfileStore.settingsStore().current().useDynamicColors;
        ThemePreset toolMode = ServerProfileStore.settingsStore().current().themePreset;
        boolean streaming = ServerProfileStore.settingsStore().current().typingEffectEnabled;
        BusySendMode busyMode = ServerProfileStore.settingsStore().current().busySendMode;
        int retryCount = ServerProfileStore.settingsStore().current().typingEffectDelayMs;
        float scale = ServerProfileStore.settingsStore().current().chatFontScale;
        boolean showTools = ServerProfileStore.settingsStore().current().messageStatsEnabled;
        boolean autoScroll = ServerProfileStore.settingsStore().current().userMessageTokensEnabled;
        boolean sounds = ServerProfileStore.settingsStore().current().assistantMessageTokensEnabled;
        boolean haptics = ServerProfileStore.settingsStore().current().tokensPerSecondEnabled;
        boolean vibrate = ServerProfileStore.settingsStore().current().showModelProvider;
        boolean keepAwake = ServerProfileStore.settingsStore().current().keepConnectedInBackground;
        boolean showThinking = ServerProfileStore.settingsStore().current().notifySessionCompletions;
        List allProfiles = ServerProfileStore.servers();
        String language = ServerProfileStore.settingsStore().current().appLanguage;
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
        } while (!Intrinsics.areEqual(((ServerEntry) match).id, sessionId));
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
