package unnamed

import android.content.SharedPreferences
import android.util.Log

/** The start-up work's logger; once the secure preferences are open it is handed them. */
class SessionHelper {
    @Volatile var preferences: SharedPreferences? = null
        private set

    fun attachPreferences(prefs: SharedPreferences) {
        preferences = prefs
    }

    fun logCancellation(err: Throwable) {
        Log.d(TAG, "start-up cancelled", err)
    }

    fun logFailure(err: Throwable) {
        Log.e(TAG, "start-up failed", err)
    }

    private companion object {
        const val TAG = "AppInitializer"
    }
}
