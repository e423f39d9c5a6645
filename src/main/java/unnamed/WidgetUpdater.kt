package unnamed

import android.content.Context

/**
 * Keeps the agent profile in use for the parts of the app that follow it: start-up starts it with
 * the selected profile, and a registered [profileListener] hears of profile changes.
 */
object WidgetUpdater {
    fun interface ProfileListener {
        fun onProfileChanged(profile: String)
    }

    @Volatile var profileListener: ProfileListener? = null
    @Volatile var currentProfile: String? = null
        private set

    fun start(context: Context, logger: SessionHelper, profile: String) {
        currentProfile = profile
    }
}
