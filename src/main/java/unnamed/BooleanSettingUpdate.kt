/*
 * Maps one boolean onto one setting of an AppPreferences value, chosen by a numeric kind, and
 * hands back the result of copy.
 */
package unnamed

/**
 * A settings-store update that sets one boolean setting; [kind] names which one (the numbers the
 * callers pass).
 */
class BooleanSettingUpdate(private val value: Boolean, private val kind: Int) : (AppPreferences) -> AppPreferences {
    /**
     * Kind 11 has no branch, so it, like any number below 0 or above 14, falls to the last branch;
     * for example kind 11 with true sets restoreLastSession to true.
     */
    override fun invoke(settings: AppPreferences): AppPreferences = when (kind) {
        0 -> settings.copy(keepConnectedInBackground = value)
        1 -> settings.copy(autoReconnect = value)
        2 -> settings.copy(useDynamicColors = value)
        3 -> settings.copy(assistantMessageTokensEnabled = value)
        4 -> settings.copy(notifySessionCompletions = value)
        5 -> settings.copy(showModelProvider = value)
        6 -> settings.copy(typingEffectEnabled = value)
        7 -> settings.copy(checkForUpdates = value)
        8 -> settings.copy(userMessageTokensEnabled = value)
        9 -> settings.copy(tokensPerSecondEnabled = value)
        10 -> settings.copy(messageStatsEnabled = value)
        12 -> settings.copy(sendOnEnter = value)
        13 -> settings.copy(hapticFeedback = value)
        14 -> settings.copy(keepScreenOn = value)
        else -> settings.copy(restoreLastSession = value)
    }
}
