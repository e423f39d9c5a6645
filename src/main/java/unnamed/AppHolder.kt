package unnamed

import android.content.SharedPreferences
import com.m57.hermescontrol.theme.ThemePreference
import com.m57.hermescontrol.theme.ThemePreset
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The app-wide holder: the settings store, the secure preferences (connection profiles, their
 * tokens, the active profile) and the values the app reads from them, as start-up
 * (AppInitializer) fills them in.
 */
object AppHolder {
    const val DEFAULT_SERVER_URL = "https://127.0.0.1:9119/"
    private const val PROFILES_KEY = "server_profiles"
    private const val ACTIVE_PROFILE_KEY = "active_profile_id"
    private const val TOKEN_KEY_PREFIX = "server_token_"
    private const val LAST_SESSION_KEY = "last_session_id"

    private val profileListSerializer = ListSerializer(ServerEntry.serializer())

    @JvmField val initState = MutableStateFlow(AppState.Loading)

    @Volatile @JvmStatic lateinit var settingsStore: SettingsStore
    @Volatile @JvmStatic var securePrefs: SharedPreferences? = null
    @Volatile @JvmStatic var snapshot: ConnectionSnapshot? = null
    @Volatile @JvmStatic var isPrefsReady: Boolean = false
    @JvmField val snapshotFlow = MutableStateFlow<ConnectionSnapshot?>(null)

    /** The connection profiles, as loaded from the secure preferences. */
    @JvmField val profiles = MutableStateFlow<List<ServerEntry>>(emptyList())
    @JvmField val activeProfileId = MutableStateFlow<String?>(null)

    /** The gateway's agent profile in use, and the key of its local chat history. */
    @JvmField val activeProfileName = MutableStateFlow<String?>(null)
    @JvmField val historyKey = MutableStateFlow<String?>(null)

    /** Appearance, as the theme reads it. */
    @JvmField val themeMode = MutableStateFlow(ThemePreference.SYSTEM)
    @JvmField val dynamicColor = MutableStateFlow(false)
    @JvmField val accentColor = MutableStateFlow(ThemePreset.DEFAULT)
    @JvmField val textScale = MutableStateFlow(1.0f)

    /** Behaviour, as the chat composer and the activity read it. */
    @JvmField val sendOnEnter = MutableStateFlow(false)
    @JvmField val hapticFeedback = MutableStateFlow(true)
    @JvmField val keepScreenOn = MutableStateFlow(false)

    @JvmStatic fun settings(): SettingsStore = settingsStore

    /** Copies the current settings to the values the app reads (theme, colours, text scale, behaviour). */
    @JvmStatic
    fun refresh() {
        val s = settingsStore.current()
        themeMode.value = s.theme
        dynamicColor.value = s.useDynamicColors
        accentColor.value = s.themePreset
        textScale.value = s.chatFontScale
        sendOnEnter.value = s.sendOnEnter
        hapticFeedback.value = s.hapticFeedback
        keepScreenOn.value = s.keepScreenOn
    }

    /** Loads the connection profiles from the secure preferences. */
    @JvmStatic
    fun loadPreferences(prefs: SharedPreferences) {
        profiles.value = readProfiles(prefs)
    }

    /** The active gateway (its address and token) as [prefs] hold it. */
    @JvmStatic
    fun readSnapshot(prefs: SharedPreferences): ConnectionSnapshot {
        val id = prefs.getString(ACTIVE_PROFILE_KEY, null)?.takeIf { it.isNotBlank() }
        val entry = readProfiles(prefs).firstOrNull { it.id == id }
        return ConnectionSnapshot(entry?.url ?: DEFAULT_SERVER_URL, id?.let { prefs.getString(TOKEN_KEY_PREFIX + it, null) })
    }

    private fun readProfiles(prefs: SharedPreferences): List<ServerEntry> {
        val json = prefs.getString(PROFILES_KEY, null) ?: return emptyList()
        return Json.decodeFromString(profileListSerializer, json)
    }

    private fun prefs(): SharedPreferences = securePrefs ?: throw IllegalStateException("Secure preferences are not ready")

    @JvmStatic fun profiles(): List<ServerEntry> = profiles.value

    /** The gateway's agent profile in use, or null when none is set. */
    @JvmStatic fun getActiveProfile(): String? = activeProfileName.value

    @JvmStatic fun activeProfileKey(): String? = activeProfileId.value

    /** The gateway in use (its address and profile), or null before one is known. */
    @JvmStatic fun currentServer(): ServerConfig? = snapshot?.let { ServerConfig(it.serverUrl, activeProfileId.value) }
    /** The connection the app works in; throws when no connection profile is active. */
    @JvmStatic
    fun current(): ContextWindow {
        val id = activeProfileId.value ?: throw IllegalStateException("No active connection profile")
        return ContextWindow(id, snapshot?.serverUrl ?: DEFAULT_SERVER_URL)
    }

    /** Stores the connection profiles. */
    @JvmStatic
    fun saveProfiles(list: List<ServerEntry>) {
        synchronized(this) {
            prefs().edit().putString(PROFILES_KEY, Json.encodeToString(profileListSerializer, list)).commit()
            profiles.value = list.toList()
            republish()
        }
    }

    @JvmStatic fun getProfileToken(id: String): String? = prefs().getString(TOKEN_KEY_PREFIX + id, null)

    /** Stores (or, with null, removes) a profile's token. */
    fun setProfileToken(id: String, token: String?) {
        synchronized(this) {
            val edit = prefs().edit()
            if (token == null) edit.remove(TOKEN_KEY_PREFIX + id) else edit.putString(TOKEN_KEY_PREFIX + id, token)
            edit.commit()
            republish()
        }
    }

    /** The session last switched to, which a later chat reopens when "Restore last session" is on (SessionMessagesViewModel's switchSession). */
    @JvmStatic
    fun saveLastSessionId(id: String?) {
        val edit = prefs().edit()
        if (id == null) edit.remove(LAST_SESSION_KEY) else edit.putString(LAST_SESSION_KEY, id)
        edit.commit()
    }

    @JvmStatic fun lastSessionId(): String? = securePrefs?.getString(LAST_SESSION_KEY, null)

    /** Makes the profile with this id the active one; it survives a restart. */
    fun setActiveProfile(id: String) {
        synchronized(this) {
            prefs().edit().putString(ACTIVE_PROFILE_KEY, id).commit()
            activeProfileId.value = id
            republish()
        }
    }

    /** Adds the "default" profile if missing and makes it active. */
    @JvmStatic
    fun ensureDefaultProfile() {
        synchronized(this) {
            if (profiles.value.none { it.id == "default" }) {
                saveProfiles(profiles.value + ServerEntry("default", "default", snapshot?.serverUrl ?: DEFAULT_SERVER_URL))
            }
            setActiveProfile("default")
        }
    }

    /** Sets the active profile's address (the "default" profile's when none is active). */
    fun setServerUrl(url: String) {
        synchronized(this) {
            val id = activeProfileId.value ?: run { ensureDefaultProfile(); "default" }
            saveProfiles(profiles.value.map { if (it.id == id) it.copy(url = url) else it })
        }
    }

    /** Sets the active profile's token. */
    fun setToken(token: String?) {
        synchronized(this) {
            val id = activeProfileId.value ?: run { ensureDefaultProfile(); "default" }
            setProfileToken(id, token)
        }
    }

    private fun republish() {
        val p = securePrefs ?: return
        snapshot = readSnapshot(p)
        snapshotFlow.value = snapshot
    }
}
