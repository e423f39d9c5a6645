/*
 * Keeps the app's settings as an AppPreferences value in a MutableStateFlow and mirrors them into
 * DataStore preferences under fixed string keys. readSettings loads the stored data once and
 * replaces the in-memory value. update changes memory first, then launches an edit on the given
 * scope that applies the same change to the stored values; it tracks each job so awaitWrites can
 * wait for them. fromPreferences and write translate between the two forms, falling back to
 * AppPreferences defaults for missing or unrecognised entries.
 */
package unnamed

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.m57.hermescontrol.data.model.BusySendMode
import com.m57.hermescontrol.theme.ThemePreference
import com.m57.hermescontrol.theme.ThemePreset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The app settings over DataStore preferences. [current] is the value in memory, which [update]
 * changes at once; the change is then written to the store, where it survives a restart.
 */
class SettingsStore(private val dataStore: DataStore<Preferences>, private val scope: CoroutineScope) {
    /**
     * Starts at the AppPreferences() defaults, so current() returns defaults until readSettings
     * has run.
     */
    private val state = MutableStateFlow(AppPreferences())
    /**
     * Launched write jobs; touched only inside synchronized(writes), since update and awaitWrites
     * may run on different threads.
     */
    private val writes = mutableListOf<Job>()

    /** The settings as they change. */
    val settings: StateFlow<AppPreferences> = state.asStateFlow()

    fun current(): AppPreferences = state.value

    /** Reads the stored settings (defaults where nothing is stored) and makes them current. */
    suspend fun readSettings(): AppPreferences {
        // first() takes a single snapshot of the stored data and stops collecting.
        val read = fromPreferences(dataStore.data.first())
        // Replaces any in-memory change that update made before this read, though that change
        // still reaches the store through its own launched edit.
        state.value = read
        return read
    }

    /** Applies [change] to the current settings and writes it to the store. */
    fun update(change: (AppPreferences) -> AppPreferences) {
        // Applies change to the in-memory value atomically. Under contention,
        // MutableStateFlow.update may call change more than once, so change must not have side
        // effects.
        state.update(change)
        val job = scope.launch {
            // Applies change a second time, now to the stored values decoded by fromPreferences,
            // and write puts the result back. DataStore runs edits one at a time, so each edit
            // builds on the previous one's result. Example: a change that adds 0.1 to
            // chatFontScale turns 1.0 into 1.1 in memory and, from a stored 1.0, 1.1 on disk.
            dataStore.edit { prefs -> write(prefs, change(fromPreferences(prefs))) }
        }
        synchronized(writes) {
            // Drops finished jobs, so the list holds only writes still running plus the new one.
            writes.removeAll { it.isCompleted }
            writes.add(job)
        }
    }

    /** Waits until every write started so far has reached the store. */
    suspend fun awaitWrites() {
        // Copies the list under the lock and joins outside it, because Kotlin does not allow a
        // suspension point inside synchronized. Writes started after the copy are not waited for.
        val pending = synchronized(writes) { writes.toList() }
        pending.forEach { it.join() }
    }

    companion object {
        fun open(dataStore: DataStore<Preferences>, scope: CoroutineScope): SettingsStore = SettingsStore(dataStore, scope)

        /**
         * These key names are what the file stores. Renaming one leaves the old value unread, and
         * that setting falls back to its default.
         */
        private val ACTIVE_PROFILE = stringPreferencesKey("active_profile")
        private val AUTO_RECONNECT = booleanPreferencesKey("auto_reconnect")
        private val RESTORE_LAST_SESSION = booleanPreferencesKey("restore_last_session")
        private val THEME = stringPreferencesKey("theme")
        private val DYNAMIC_COLORS = booleanPreferencesKey("use_dynamic_colors")
        private val THEME_PRESET = stringPreferencesKey("theme_preset")
        private val TYPING_EFFECT = booleanPreferencesKey("typing_effect_enabled")
        private val BUSY_SEND_MODE = stringPreferencesKey("busy_send_mode")
        private val TYPING_DELAY = intPreferencesKey("typing_effect_delay_ms")
        private val CHAT_FONT_SCALE = floatPreferencesKey("chat_font_scale")
        private val MESSAGE_STATS = booleanPreferencesKey("message_stats_enabled")
        private val USER_TOKENS = booleanPreferencesKey("user_message_tokens_enabled")
        private val ASSISTANT_TOKENS = booleanPreferencesKey("assistant_message_tokens_enabled")
        private val TOKENS_PER_SECOND = booleanPreferencesKey("tokens_per_second_enabled")
        private val SHOW_MODEL_PROVIDER = booleanPreferencesKey("show_model_provider")
        private val KEEP_CONNECTED = booleanPreferencesKey("keep_connected_in_background")
        private val NOTIFY_COMPLETIONS = booleanPreferencesKey("notify_session_completions")
        private val APP_LANGUAGE = stringPreferencesKey("app_language")
        private val CHECK_FOR_UPDATES = booleanPreferencesKey("check_for_updates")
        private val SEND_ON_ENTER = booleanPreferencesKey("send_on_enter")
        private val HAPTIC_FEEDBACK = booleanPreferencesKey("haptic_feedback")
        private val KEEP_SCREEN_ON = booleanPreferencesKey("keep_screen_on")

        /**
         * Matches the stored name exactly against the enum's constant names. A null or unknown
         * name, or one differing only in case, yields the default.
         */
        private inline fun <reified E : Enum<E>> enumOf(name: String?, default: E): E =
            enumValues<E>().firstOrNull { it.name == name } ?: default

        /**
         * Builds every field from its key, using the matching value of a fresh AppPreferences()
         * wherever the key is missing.
         */
        fun fromPreferences(p: Preferences): AppPreferences {
            val d = AppPreferences()
            return AppPreferences(
                activeProfile = p[ACTIVE_PROFILE] ?: d.activeProfile,
                autoReconnect = p[AUTO_RECONNECT] ?: d.autoReconnect,
                restoreLastSession = p[RESTORE_LAST_SESSION] ?: d.restoreLastSession,
                theme = enumOf(p[THEME], d.theme),
                useDynamicColors = p[DYNAMIC_COLORS] ?: d.useDynamicColors,
                themePreset = enumOf<ThemePreset>(p[THEME_PRESET], d.themePreset),
                typingEffectEnabled = p[TYPING_EFFECT] ?: d.typingEffectEnabled,
                busySendMode = enumOf<BusySendMode>(p[BUSY_SEND_MODE], d.busySendMode),
                typingEffectDelayMs = p[TYPING_DELAY] ?: d.typingEffectDelayMs,
                chatFontScale = p[CHAT_FONT_SCALE] ?: d.chatFontScale,
                messageStatsEnabled = p[MESSAGE_STATS] ?: d.messageStatsEnabled,
                userMessageTokensEnabled = p[USER_TOKENS] ?: d.userMessageTokensEnabled,
                assistantMessageTokensEnabled = p[ASSISTANT_TOKENS] ?: d.assistantMessageTokensEnabled,
                tokensPerSecondEnabled = p[TOKENS_PER_SECOND] ?: d.tokensPerSecondEnabled,
                showModelProvider = p[SHOW_MODEL_PROVIDER] ?: d.showModelProvider,
                keepConnectedInBackground = p[KEEP_CONNECTED] ?: d.keepConnectedInBackground,
                notifySessionCompletions = p[NOTIFY_COMPLETIONS] ?: d.notifySessionCompletions,
                appLanguage = p[APP_LANGUAGE] ?: d.appLanguage,
                checkForUpdates = p[CHECK_FOR_UPDATES] ?: d.checkForUpdates,
                sendOnEnter = p[SEND_ON_ENTER] ?: d.sendOnEnter,
                hapticFeedback = p[HAPTIC_FEEDBACK] ?: d.hapticFeedback,
                keepScreenOn = p[KEEP_SCREEN_ON] ?: d.keepScreenOn,
            )
        }

        /**
         * Writes every field on each call, so an edit stores the full settings, not just the
         * changed one. Keys not listed here are left as they were.
         */
        fun write(p: MutablePreferences, s: AppPreferences) {
            val profile = s.activeProfile
            // A null activeProfile removes the key, which fromPreferences then reads back as the
            // default activeProfile.
            if (profile == null) p.remove(ACTIVE_PROFILE) else p[ACTIVE_PROFILE] = profile
            p[AUTO_RECONNECT] = s.autoReconnect
            p[RESTORE_LAST_SESSION] = s.restoreLastSession
            // Enums are stored by name for enumOf to read back; renaming a constant loses the
            // stored choice.
            p[THEME] = s.theme.name
            p[DYNAMIC_COLORS] = s.useDynamicColors
            p[THEME_PRESET] = s.themePreset.name
            p[TYPING_EFFECT] = s.typingEffectEnabled
            p[BUSY_SEND_MODE] = s.busySendMode.name
            p[TYPING_DELAY] = s.typingEffectDelayMs
            p[CHAT_FONT_SCALE] = s.chatFontScale
            p[MESSAGE_STATS] = s.messageStatsEnabled
            p[USER_TOKENS] = s.userMessageTokensEnabled
            p[ASSISTANT_TOKENS] = s.assistantMessageTokensEnabled
            p[TOKENS_PER_SECOND] = s.tokensPerSecondEnabled
            p[SHOW_MODEL_PROVIDER] = s.showModelProvider
            p[KEEP_CONNECTED] = s.keepConnectedInBackground
            p[NOTIFY_COMPLETIONS] = s.notifySessionCompletions
            p[APP_LANGUAGE] = s.appLanguage
            p[CHECK_FOR_UPDATES] = s.checkForUpdates
            p[SEND_ON_ENTER] = s.sendOnEnter
            p[HAPTIC_FEEDBACK] = s.hapticFeedback
            p[KEEP_SCREEN_ON] = s.keepScreenOn
        }
    }
}
