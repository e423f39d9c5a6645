package unnamed

import com.m57.hermescontrol.data.model.BusySendMode
import com.m57.hermescontrol.theme.ThemePreference
import com.m57.hermescontrol.theme.ThemePreset

/**
 * The app settings kept in the settings store (DataStore preferences): what SettingsStore.current()
 * returns and BooleanSettingUpdate and the other updates change. Defaults are the ones the settings
 * screen starts with.
 */
data class AppPreferences(
    /** The gateway's agent profile in use; blank or null means "default". */
    @JvmField val activeProfile: String? = null,
    @JvmField val autoReconnect: Boolean = true,
    @JvmField val restoreLastSession: Boolean = false,
    @JvmField val theme: ThemePreference = ThemePreference.SYSTEM,
    @JvmField val useDynamicColors: Boolean = false,
    @JvmField val themePreset: ThemePreset = ThemePreset.DEFAULT,
    @JvmField val typingEffectEnabled: Boolean = false,
    @JvmField val busySendMode: BusySendMode = BusySendMode.CORRECT,
    @JvmField val typingEffectDelayMs: Int = 30,
    @JvmField val chatFontScale: Float = 1.0f,
    @JvmField val messageStatsEnabled: Boolean = false,
    @JvmField val userMessageTokensEnabled: Boolean = true,
    @JvmField val assistantMessageTokensEnabled: Boolean = true,
    @JvmField val tokensPerSecondEnabled: Boolean = true,
    @JvmField val showModelProvider: Boolean = false,
    @JvmField val keepConnectedInBackground: Boolean = false,
    @JvmField val notifySessionCompletions: Boolean = false,
    /** "system" or a language tag. */
    @JvmField val appLanguage: String = "system",
    /** The update check's toggle (BooleanSettingUpdate kind 7). */
    @JvmField val checkForUpdates: Boolean = true,
    /** Enter sends the chat message (a single-line composer) instead of starting a new line. */
    @JvmField val sendOnEnter: Boolean = false,
    @JvmField val hapticFeedback: Boolean = true,
    @JvmField val keepScreenOn: Boolean = false,
)
