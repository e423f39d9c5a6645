package unnamed

/** The settings screen's view of the connection profiles and the settings store (over AppHolder). */
object ServerProfileStore {
    /** The id of the active connection profile, or null. */
    @JvmStatic fun currentSessionId(): String? = AppHolder.activeProfileId.value

    /** The active gateway's address. */
    @JvmStatic fun serverUrl(): String = AppHolder.snapshot?.serverUrl ?: AppHolder.DEFAULT_SERVER_URL

    /** The active gateway's token, or null when none is stored. */
    fun token(): String? = AppHolder.snapshot?.token

    @JvmStatic fun settingsStore(): SettingsStore = AppHolder.settings()

    /** The connection profiles. */
    @JvmStatic fun servers(): List<ServerEntry> = AppHolder.profiles()
}
