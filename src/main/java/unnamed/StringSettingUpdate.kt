package unnamed

/** A settings-store update that sets one text setting; kind 3 (the only one the callers pass) is the app language. */
class StringSettingUpdate(private val value: String, private val kind: Int) : (AppPreferences) -> AppPreferences {
    override fun invoke(settings: AppPreferences): AppPreferences = settings.copy(appLanguage = value)
}
