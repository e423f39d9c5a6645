/*
 * Holds the settings screen's state as one SettingsSnapshot in a MutableStateFlow, exposed
 * read-only through settings. Every edit replaces the whole snapshot through a compare-and-set
 * loop around SettingsSnapshot.copy, and most preference setters then send the same value to the
 * settings store as a typed update. syncState rebuilds the snapshot from the profile store. The
 * profile editor, the delete prompt and the status message are snapshot fields driven by their own
 * methods. Connection work runs in coroutines on viewModelScope: one at construction, one after
 * saving the connection, and one per test.
 */
package unnamed;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import com.m57.hermescontrol.data.model.BusySendMode;
import com.m57.hermescontrol.theme.ThemePreference;
import com.m57.hermescontrol.theme.ThemePreset;

import java.util.Iterator;
import java.util.List;
import java.util.function.UnaryOperator;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class SettingsViewModel extends ViewModel {
    /**
     * IO dispatcher for the coroutines launched at construction and by saveConnection;
     * testConnection uses the main dispatcher instead.
     */
    public final CoroutineDispatcher dispatcher;
    /**
     * The only mutable state; every write goes through compareAndSet, so concurrent writers retry
     * instead of overwriting each other.
     */
    public final MutableStateFlow<SettingsSnapshot> _settings;
    /**
     * Read-only view of _settings for observers.
     */
    public final StateFlow<SettingsSnapshot> settings;

    public SettingsViewModel(int flags) {
        super();
        CoroutineDispatcher scope = Dispatchers.getIO();
        scope.getClass();
        this.dispatcher = scope;
        // Starting snapshot: the fixed local address as both server URL and editor URL input,
        // empty token, system theme, default preset, CORRECT busy mode, delay 30, font scale 1.0,
        // no profiles and language "system"; nothing is read from storage here.
        this._settings = StateFlowKt.MutableStateFlow(new SettingsSnapshot("https://127.0.0.1:9119/", null, "", true, false, ThemePreference.SYSTEM, false, ThemePreset.DEFAULT, false, null, false, false, BusySendMode.CORRECT, 30, 1.0F, false, true, true, true, false, false, false, CollectionsKt.emptyList(), null, "", "system", false, null, "", "https://127.0.0.1:9119/", "", null, false, null, "", false));
        this.settings = FlowKt.asStateFlow(this._settings);
        // Runs kind 0 of ConnectionStatusCoroutine on the IO dispatcher; it is cancelled together
        // with the view model's scope.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), this.dispatcher, CoroutineStart.DEFAULT, (scope1, completion) -> new ConnectionStatusCoroutine(this, 0).invoke(completion));
    }

    public static final void syncState(SettingsViewModel settingsViewModel) {
        settingsViewModel.getClass();
        // Reads every stored value first and then writes them all in one copy, so observers see a
        // single update.
        ServerProfileStore serverProfileStore = ServerProfileStore.INSTANCE;
        String sessionId = ServerProfileStore.currentSessionId();
        String serverUrl = ServerProfileStore.serverUrl();
        String storedToken = serverProfileStore.token();
        String token = storedToken == null ? "" : storedToken;
        // The locals' names do not match the store fields they carry; each value lands at the copy
        // position of the local that holds it, for example autoReconnect at position 3 and
        // restoreLastSession at 4.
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
        // Linear search for the first profile whose id equals sessionId, where areEqual treats two
        // nulls as equal. With profiles a and b and sessionId "b", b is found; with no match, the
        // label falls back to "".
        Iterator it = ((Iterable) allProfiles).iterator();
        Object match;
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
        // Any Throwable from parsing, not only a malformed address, becomes a Failure, and
        // serverHost is then null.
        try {
            parsed = ServerUrls.parse(serverUrl).value;
        } catch (Throwable th) {
            parsed = new Failure(th);
        }
        String serverHost = (String) (!(parsed instanceof Failure) ? parsed : null);
        MutableStateFlow mutableStateFlow = settingsViewModel._settings;
        Object value;
        SettingsSnapshot settingsSnapshot;
        // If another writer changes the state between getValue and compareAndSet, the copy is
        // rebuilt from the newer value. Positions count the copy arguments after the snapshot,
        // from 0. In the copy masks, a cleared bit takes the argument at that position and a set
        // bit keeps the current field. Here -67107072 takes positions 0 to 7 and 11 to 25 and
        // keeps 8, 9 and 10, and the second mask 15 keeps 32 onward.
        do {
            value = mutableStateFlow.getValue();
            settingsSnapshot = (SettingsSnapshot) value;
        } while (!mutableStateFlow.compareAndSet(value, SettingsSnapshot.copy(settingsSnapshot, serverUrl, serverHost, token, isLoggedIn, notifications, theme, compact, toolMode, false, null, false, streaming, busyMode, retryCount, scale, showTools, autoScroll, sounds, haptics, vibrate, keepAwake, showThinking, allProfiles, sessionId, serverLabel, language, false, null, null, null, null, null, false, null, null, -67107072, 15)));
    }

    public final void resetSettings() {
        MutableStateFlow mutableStateFlow;
        Object value;
        // Mask -201326593 is ~(1<<26 | 1<<27), so only positions 26 and 27 change, to false and
        // null; every other field keeps its value.
        do {
            mutableStateFlow = this._settings;
        } while (!mutableStateFlow.compareAndSet(value = mutableStateFlow.getValue(), SettingsSnapshot.copy((SettingsSnapshot) value, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -201326593, 15)));
    }

    public final void setBooleanSetting(boolean value) {
        MutableStateFlow mutableStateFlow;
        Object current;
        // Only position 20 changes (mask ~(1<<20)); the snapshot is written before the store
        // receives kind 0 of BooleanSettingUpdate.
        do {
            mutableStateFlow = this._settings;
        } while (!mutableStateFlow.compareAndSet(current = mutableStateFlow.getValue(), SettingsSnapshot.copy((SettingsSnapshot) current, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, value, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -1048577, 15)));
        ServerProfileStore serverProfileStore = ServerProfileStore.INSTANCE;
        ServerProfileStore.settingsStore().update(new BooleanSettingUpdate(value, 0));
    }

    public SettingsViewModel() {
        this(0);
    }

    /** The same compare-and-set retry as syncState, applying [change] to the current snapshot. */
    private void change(UnaryOperator<SettingsSnapshot> change) {
        SettingsSnapshot current;
        // The operator may run more than once when compareAndSet loses a race, so it must only
        // build a snapshot and cause no side effects; that is why store updates happen after
        // change returns.
        do {
            current = this._settings.getValue();
        } while (!this._settings.compareAndSet(current, change.apply(current)));
    }

    // Each setter below places the value in the state, then stores it (the settings store applies it
    // at once, where the app reads it, and writes it to DataStore). Positions and store kinds are
    // the ones the first commit's callbacks use (ActionDispatcher).

    public final void onThemeChange(ThemePreference theme) {
        // Worked mask: -1057 is ~(1024 | 32), which clears bits 5 and 10, so the theme goes to
        // position 5 and position 10 is set to false; most setters below also clear bit 10 next to
        // their own position.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, theme, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -1057, 15));
        // Kind numbers are given per update class: the same 14 appears with BooleanSettingUpdate
        // in onKeepScreenOnChange.
        ServerProfileStore.settingsStore().update(new ObjectSettingUpdate(theme, 14));
    }

    public final void onUseDynamicColorsChange(boolean enabled) {
        // -1089 clears bits 6 and 10.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, enabled, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -1089, 15));
        ServerProfileStore.settingsStore().update(new BooleanSettingUpdate(enabled, 2));
    }

    public final void onThemePresetChange(ThemePreset preset) {
        // -1153 clears bits 7 and 10.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, preset, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -1153, 15));
        ServerProfileStore.settingsStore().update(new ObjectSettingUpdate(preset, 12));
    }

    public final void onAutoReconnectChange(boolean enabled) {
        // -1033 clears bits 3 and 10.
        change(s -> SettingsSnapshot.copy(s, null, null, null, enabled, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -1033, 15));
        ServerProfileStore.settingsStore().update(new BooleanSettingUpdate(enabled, 1));
    }

    public final void onKeepConnectedInBackgroundChange(boolean enabled) {
        // Delegates, so it writes position 20 and store kind 0 through setBooleanSetting.
        setBooleanSetting(enabled);
    }

    public final void onNotifySessionCompletionsChange(boolean enabled) {
        // -2097153 is ~(1<<21), so only position 21 changes; unlike most setters, position 10 is
        // left alone.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, enabled, null, null, null, null, false, null, null, null, null, null, false, null, null, -2097153, 15));
        ServerProfileStore.settingsStore().update(new BooleanSettingUpdate(enabled, 4));
    }

    public final void onRestoreLastSessionChange(boolean enabled) {
        // -1041 clears bits 4 and 10.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, enabled, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -1041, 15));
        ServerProfileStore.settingsStore().update(new BooleanSettingUpdate(enabled, 11));
    }

    // Send-on-enter, haptic feedback and keep-screen-on live in the settings store alone; the screens
    // read them from AppHolder, where the store applies them.

    public final void onSendOnEnterChange(boolean enabled) {
        // This setter and the next two write only to the store; the snapshot is untouched, so
        // settings emits nothing for them.
        ServerProfileStore.settingsStore().update(new BooleanSettingUpdate(enabled, 12));
    }

    public final void onHapticFeedbackChange(boolean enabled) {
        ServerProfileStore.settingsStore().update(new BooleanSettingUpdate(enabled, 13));
    }

    public final void onKeepScreenOnChange(boolean enabled) {
        ServerProfileStore.settingsStore().update(new BooleanSettingUpdate(enabled, 14));
    }

    public final void onBusySendModeChange(BusySendMode mode) {
        // -5121 is ~(4096 | 1024), which clears bits 12 and 10.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, null, false, false, mode, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -5121, 15));
        ServerProfileStore.settingsStore().update(new ObjectSettingUpdate(mode, 13));
    }

    public final void onTypingEffectEnabledChange(boolean enabled) {
        // -3073 clears bits 11 and 10.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, null, false, enabled, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -3073, 15));
        ServerProfileStore.settingsStore().update(new BooleanSettingUpdate(enabled, 6));
    }

    public final void onTypingEffectDelayMsChange(int delayMs) {
        // -9217 clears bits 13 and 10; the delay is stored as given, with no range applied here.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, null, false, false, null, delayMs, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -9217, 15));
        ServerProfileStore.settingsStore().update(new IntSettingUpdate(delayMs, 2));
    }

    public final void onChatFontScaleChange(float scale) {
        // -17409 clears bits 14 and 10; FloatSettingUpdate takes no kind number.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, scale, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -17409, 15));
        ServerProfileStore.settingsStore().update(new FloatSettingUpdate(scale));
    }

    public final void onMessageStatsEnabledChange(boolean enabled) {
        // This setter and the next four use masks -33793, -66561, -132097, -263169 and -525313,
        // which clear bit 10 plus one of bits 15 to 19 in turn.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, enabled, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -33793, 15));
        ServerProfileStore.settingsStore().update(new BooleanSettingUpdate(enabled, 10));
    }

    public final void onUserMessageTokensChange(boolean enabled) {
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, enabled, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -66561, 15));
        ServerProfileStore.settingsStore().update(new BooleanSettingUpdate(enabled, 8));
    }

    public final void onAssistantMessageTokensChange(boolean enabled) {
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, enabled, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -132097, 15));
        ServerProfileStore.settingsStore().update(new BooleanSettingUpdate(enabled, 3));
    }

    public final void onTokensPerSecondChange(boolean enabled) {
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, enabled, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -263169, 15));
        ServerProfileStore.settingsStore().update(new BooleanSettingUpdate(enabled, 9));
    }

    public final void onShowModelProviderChange(boolean enabled) {
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, enabled, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -525313, 15));
        ServerProfileStore.settingsStore().update(new BooleanSettingUpdate(enabled, 5));
    }

    public final void onAppLanguageChange(String language) {
        // -33555457 clears bits 25 and 10; the store receives kind 3 of StringSettingUpdate.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, language, false, null, null, null, null, null, false, null, null, -33555457, 15));
        ServerProfileStore.settingsStore().update(new StringSettingUpdate(language, 3));
    }

    /** The server address as typed; stored by saveConnection. */
    public final void onServerUrlChange(String url) {
        // -1026 clears bits 0 and 10: the typed URL goes to position 0, while serverHost at
        // position 1 keeps its old value until syncState recomputes it.
        change(s -> SettingsSnapshot.copy(s, url, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -1026, 15));
    }

    /** The token as typed; stored by saveConnection. */
    public final void onTokenChange(String token) {
        // -1029 clears bits 2 and 10.
        change(s -> SettingsSnapshot.copy(s, null, null, token, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -1029, 15));
    }

    /**
     * Saves the connection settings (the first commit's save action, ActionFunctionReference kind
     * 14): a blank token shows an error and saves nothing; an address that does not parse falls
     * back to the fixed local URL. Address and token go to the active profile, the socket reconnects
     * on them, and the connection is tested.
     */
    public final void saveConnection() {
        // One read of the snapshot; edits made after this point are not seen by the rest of the
        // save.
        SettingsSnapshot settings = this._settings.getValue();
        // isBlank also rejects a token of only spaces; the -513 mask writes just the message at
        // position 9 and leaves the typed values in place.
        if (StringsKt.isBlank(settings.token)) {
            change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, "\u274c Token is required", false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -513, 15));
            return;
        }
        Object parsed;
        try {
            parsed = ServerUrls.parse(settings.serverUrl).value;
        } catch (Throwable th) {
            parsed = new Failure(th);
        }
        String address = (String) (parsed instanceof Failure ? null : parsed);
        // The typed URL in the snapshot stays as typed even when the fallback is what gets stored.
        String serverUrl = address == null ? "https://127.0.0.1:9119/" : address;
        AppHolder.INSTANCE.setServerUrl(serverUrl);
        AppHolder.INSTANCE.setToken(settings.token);
        // The restart comes after the writes, so it uses them.
        String active = AppHolder.activeProfileKey();
        // With no active profile key the writes are kept, but no reconnect happens.
        if (active != null) {
            ProfileConnector.connect(active);
        }
        // Kind 1 of the coroutine on IO; launch returns at once, so testConnection below starts
        // without waiting for it.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), this.dispatcher, CoroutineStart.DEFAULT, (scope1, completion) -> new ConnectionStatusCoroutine(this, 1).invoke(completion));
        testConnection();
    }

    /** Tests the connection: a gateway.ping through the socket; the result line goes to connectionStatus. */
    public final void testConnection() {
        // -769 clears bits 8 and 9: position 8 becomes true and the message at 9 is cleared before
        // kind 3 of the coroutine runs on the main dispatcher.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, true, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -769, 15));
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope1, completion) -> new ConnectionStatusCoroutine(this, 3).invoke(completion));
    }

    /** Makes the connection profile [id] the active one and connects to it. */
    public final void switchProfile(String id) {
        AppHolder.INSTANCE.setActiveProfile(id);
        ProfileConnector.connect(id);
        // syncState runs last, so it reads the stored values after the switch and connect.
        syncState(this);
    }

    // The profile editor and deletion, as the first commit's callbacks run them (ViewActionReference
    // kinds 16-18, 20, 21).

    /** Opens the editor for a new profile: empty name and token, the default address. */
    public final void openProfileEditor() {
        // Mask 67108863 is (1<<26) - 1: it keeps positions 0 to 25 and takes 26 to 31. Position 26
        // becomes true, the name at 28 and position 30 become "", the URL input at 29 becomes the
        // fixed local address, and 27 and 31 become null; the second mask 15 keeps 32 onward.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, true, null, "", "https://127.0.0.1:9119/", "", null, false, null, null, 67108863, 15));
    }

    public final void onProfileNameChange(String name) {
        // Only position 28 changes.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, name, null, null, null, false, null, null, ~(1 << 28), 15));
    }

    public final void onProfileUrlChange(String url) {
        // Only position 29 changes.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, url, null, null, false, null, null, ~(1 << 29), 15));
    }

    public final void dismissEditor() {
        // Only position 26 becomes false; the inputs at 28 and 29 keep their text until
        // openProfileEditor resets them.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, ~(1 << 26), 15));
    }

    /**
     * Saves the new profile: a blank name, or an address that does not parse, ends the action
     * silently (the editor stays open, nothing is saved); a name that is already a profile's id
     * is refused with a message. A new profile starts with an empty token and at once becomes the
     * active one.
     */
    public final void saveProfile() {
        SettingsSnapshot state = this._settings.getValue();
        // Both inputs are trimmed, so " home " is saved as "home".
        String name = StringsKt.trim(state.nameInput).toString();
        String address = StringsKt.trim(state.urlInput).toString();
        if (StringsKt.isBlank(name)) {
            return;
        }
        Object parsed;
        try {
            parsed = ServerUrls.parse(address).value;
        } catch (Throwable th) {
            parsed = new Failure(th);
        }
        String url = (String) (parsed instanceof Failure ? null : parsed);
        if (url == null) {
            return;
        }
        // The duplicate check is exact and case-sensitive on ids: with a profile "home" present,
        // "Home" is accepted.
        for (ServerEntry entry : AppHolder.profiles()) {
            if (Intrinsics.areEqual(entry.id, name)) {
                // The -513 mask writes only the message at position 9, so the editor stays open
                // with its inputs.
                change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, "\u274c Profile " + name + " already exists", false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -513, 15));
                return;
            }
        }
        // The new entry is appended at the end, with the name as both of ServerEntry's first two
        // arguments and the parsed URL as the third.
        List profiles = CollectionsKt.plus((java.util.Collection) AppHolder.profiles(), new ServerEntry(name, name, url));
        AppHolder.saveProfiles(profiles);
        // The list and the empty token are written before switchProfile connects to the new id.
        AppHolder.INSTANCE.setProfileToken(name, "");
        switchProfile(name);
        dismissEditor();
    }

    /** Asks to confirm the deletion of profile [id]. */
    public final void requestDeleteProfile(String id) {
        // First mask -1 keeps positions 0 to 31; second mask 12 keeps 34 and 35 and takes 32 as
        // true and 33 as the id.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, true, id, null, -1, 12));
    }

    public final void cancelDeleteProfile() {
        // Second mask 8 takes positions 32 to 34: the flag false, the pending key null, and "" at
        // 34.
        change(s -> SettingsSnapshot.copy(s, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, "", -1, 8));
    }

    /** Deletes the profile waiting for confirmation, and its token; deleting the active one falls back to the "default" profile. */
    public final void confirmDeleteProfile() {
        // Does nothing when no deletion is pending.
        String id = this._settings.getValue().pendingDeleteKey;
        if (id != null) {
            // Keeps every profile whose id differs, so all entries sharing the id are removed; an
            // id with no entry leaves the list as it was but still clears its token.
            java.util.ArrayList kept = new java.util.ArrayList();
            for (ServerEntry entry : AppHolder.profiles()) {
                if (!Intrinsics.areEqual(entry.id, id)) {
                    kept.add(entry);
                }
            }
            AppHolder.saveProfiles(kept);
            AppHolder.INSTANCE.setProfileToken(id, null);
            // The active key is checked after the list is saved, and the connect call uses the
            // literal id "default".
            if (Intrinsics.areEqual(AppHolder.activeProfileKey(), id)) {
                AppHolder.ensureDefaultProfile();
                ProfileConnector.connect("default");
            }
            // syncState reloads the profile list into the snapshot, then cancelDeleteProfile
            // closes the prompt and clears the pending key.
            syncState(this);
            cancelDeleteProfile();
        }
    }
}
