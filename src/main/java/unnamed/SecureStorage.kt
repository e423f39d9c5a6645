package unnamed

import android.content.SharedPreferences
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope

/** Opens the settings store over its DataStore (SecureStorage.loader.open). */
object SecureStorage {
    @JvmField val loader = SettingsStore.Companion
}

/** Direct access to the encrypted preferences (hermes_secure_prefs) once start-up opened them. */
object SecurePrefsAccess {
    @Volatile @JvmStatic var prefs: SharedPreferences? = null
        private set

    @JvmStatic
    fun attach(prefs: SharedPreferences) {
        this.prefs = prefs
    }
}

/**
 * The start-up task launched on the app scope: from then on every settings change is copied to the
 * values the app reads ([kind] 1).
 */
class SecureStorageTask(
    private val store: SettingsStore,
    private val completion: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        store.settings.collect { AppHolder.refresh() }
    }
}
