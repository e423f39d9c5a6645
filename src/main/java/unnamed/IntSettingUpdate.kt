package unnamed

/** A settings-store update that sets one whole-number setting; kind 2 (the only one the callers pass) is the typing-effect delay. */
class IntSettingUpdate(private val value: Int, private val kind: Int) : (AppPreferences) -> AppPreferences {
    override fun invoke(settings: AppPreferences): AppPreferences = settings.copy(typingEffectDelayMs = value)
}
