/*
 * Runs app startup once the optional bootstrap job finishes. It builds a preferences DataStore,
 * opens the app config from it, opens encrypted shared preferences, and publishes config,
 * preferences, profile and theme values into AppHolder. The steps run strictly in order. Success
 * sets initState to Ready; other exceptions set Failed and are rethrown, while cancellation is
 * logged and rethrown.
 */
package unnamed

import android.content.Context

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AppInitializer(
    private val bootstrap: Job?,
    private val appContext: Context,
    private val scope: CoroutineScope,
    private val logger: SessionHelper,
) {

    suspend fun initialize() {
        try {
            // A null job skips the wait; otherwise join suspends until bootstrap completes, so no
            // store is opened before it.
            bootstrap?.join()

            // Load the settings store
            val configDeps = listOf(
                ContextSettingsSource(appContext),
                StaticSettingsSource()
            )
            // The arguments are positional: no corruption handler, the two sources as migrations,
            // scope for the store's work, and ContextFileProvider for its file.
            val settingsStore = PreferenceDataStoreFactory.create(null,
                configDeps,
                scope,
                ContextFileProvider(appContext, 2)
            )

            val appConfig = SecureStorage.loader.open(settingsStore, scope)
            AppHolder.settingsStore = appConfig
            AppHolder.refresh()

            // Preferences encrypted with the AES256-GCM master key
            val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            val prefs = EncryptedSharedPreferences.create(
                "hermes_secure_prefs",
                masterKeyAlias,
                appContext.applicationContext,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
            AppHolder.loadPreferences(prefs)
            SecurePrefsAccess.attach(prefs)

            // Under AppHolder's lock, isPrefsReady becomes true only after securePrefs and
            // snapshot are assigned, and snapshotFlow then receives that same snapshot.
            synchronized(AppHolder) {
                AppHolder.securePrefs = prefs
                AppHolder.snapshot = AppHolder.readSnapshot(prefs)
                AppHolder.isPrefsReady = true
                AppHolder.snapshotFlow.value = AppHolder.snapshot
                // Restore persisted active profile ID
                val savedProfileId = prefs.getString("active_profile_id", null)
                // Empty or whitespace-only IDs, such as "  ", become null.
                AppHolder.activeProfileId.value =
                    if (savedProfileId == null || savedProfileId.isBlank()) null else savedProfileId
            }

            logger.attachPreferences(prefs)

            val d = appConfig.readSettings()
            AppHolder.activeProfileName.value = d.activeProfile
            val historyKey = StringFormatKt.historyKeyOf(d)
            AppHolder.historyKey.value = historyKey
            // Blank or missing profile falls back to "default"
            val selectedProfile = d.activeProfile?.takeIf { !it.isBlank() } ?: "default"
            WidgetUpdater.start(appContext, logger, selectedProfile)
            WidgetUpdater.profileListener?.onProfileChanged(selectedProfile)
            AppHolder.themeMode.value = d.theme
            AppHolder.dynamicColor.value = d.useDynamicColors
            AppHolder.accentColor.value = d.themePreset
            AppHolder.textScale.value = d.chatFontScale

            // The task is launched without waiting, so Ready is set before it finishes.
            scope.launch(block = SecureStorageTask(appConfig, null, 1))

            AppHolder.initState.value = AppState.Ready

        } catch (err: CancellationException) {
            logger.logCancellation(err)
            // On cancellation initState is left as it was.
            throw err
        } catch (err: java.lang.Exception) {
            logger.logFailure(err)

            AppHolder.initState.value = AppState.Failed
            // The exception is rethrown after Failed is published, so the caller still sees the
            // error.
            throw err
        }
    }
}
