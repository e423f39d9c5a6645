package unnamed

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The update check's state, as ConfigSync keeps it: a check running ([Loading]), a newer release
 * ([UpdateAvailable]), or why none was found ([UpdateCheckError]); null before any check.
 */
interface SyncState

/** A check is running (the update screen's busy state). */
object Loading : SyncState

/** The check found no newer release, or failed; [message] says which. */
class UpdateCheckError(@JvmField val message: String) : SyncState

/** Holds the update check's state for the whole app; ConfigSync and its task write it. */
object UpdateStateHolder {
    @JvmField val state = MutableStateFlow<SyncState?>(null)

    @JvmStatic
    fun setState(value: SyncState?) {
        state.value = value
    }
}

/**
 * The run that ConfigSync.syncConfig launches: with the update check's setting on, it asks the
 * release server, through [client], for the latest release and keeps it when it is newer than the
 * installed [version]; with it off, it asks nothing and the state goes back to [previous]. The time
 * [now] is recorded as the last full sync when the server answered, as the last quick one when the
 * request failed. Publishing the result ends the run (ConfigSync may launch the next at once).
 */
class ConfigSyncTask(
    private val client: GitHubReleaseClient,
    private val settingEnabled: Boolean,
    private val version: String,
    private val launches: Int,
    private val previous: SyncState?,
    private val now: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!settingEnabled) {
            publish(previous, answered = false)
            return
        }
        val result = try {
            val latest = client.fetchReleasesAsync(false) as UpdateAvailable?
            when {
                latest == null -> UpdateCheckError("No release with an APK was found")
                isNewer(latest.latestTag, version) -> latest
                else -> UpdateCheckError("No release newer than the installed $version")
            }
        } catch (e: CancellationException) {
            publish(previous, answered = false)
            throw e
        } catch (e: Exception) {
            publish(UpdateCheckError(e.message ?: e.toString()), answered = false)
            return
        }
        publish(result, answered = true)
    }

    private fun publish(result: SyncState?, answered: Boolean) {
        synchronized(ConfigSync.lock) {
            ConfigSync.launchCount = launches + 1
            if (answered) ConfigSync.lastFullSyncTime = now else ConfigSync.lastQuickSyncTime = now
            ConfigSync.syncJob = null
            UpdateStateHolder.setState(result)
        }
    }

    /** Compares dotted version numbers ("v1.10.2" after "1.9"), a leading v and any "-suffix" aside. */
    private fun isNewer(tag: String, installed: String): Boolean {
        val latest = versionParts(tag)
        val current = versionParts(installed)
        for (i in 0 until maxOf(latest.size, current.size)) {
            val a = latest.getOrElse(i) { 0 }
            val b = current.getOrElse(i) { 0 }
            if (a != b) return a > b
        }
        return false
    }

    private fun versionParts(version: String): List<Int> =
        version.trim().removePrefix("v").removePrefix("V").substringBefore('-').split('.').map { it.toIntOrNull() ?: 0 }
}
