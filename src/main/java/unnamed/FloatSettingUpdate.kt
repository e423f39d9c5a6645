package unnamed

/** A settings-store update that sets the chat font scale. */
class FloatSettingUpdate(private val value: Float) : (AppPreferences) -> AppPreferences {
    override fun invoke(settings: AppPreferences): AppPreferences = settings.copy(chatFontScale = value)
}
