package unnamed

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import java.io.File

/**
 * The settings store's migrations, as start-up passes them. What they migrated from is not in the
 * first commit, so they find nothing to migrate.
 */
class ContextSettingsSource(private val context: Context) : DataMigration<Preferences> {
    override suspend fun shouldMigrate(currentData: Preferences): Boolean = false
    override suspend fun migrate(currentData: Preferences): Preferences = currentData
    override suspend fun cleanUp() {}
}

class StaticSettingsSource : DataMigration<Preferences> {
    override suspend fun shouldMigrate(currentData: Preferences): Boolean = false
    override suspend fun migrate(currentData: Preferences): Preferences = currentData
    override suspend fun cleanUp() {}
}

/** Gives the settings store its file in the app's files ([kind] 2: the settings). */
class ContextFileProvider(private val context: Context, private val kind: Int) : () -> File {
    override fun invoke(): File = context.preferencesDataStoreFile("hermes_settings")
}
