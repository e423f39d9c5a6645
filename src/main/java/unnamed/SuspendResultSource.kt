package unnamed

/** Loads the app's secure preferences once they are ready; null while they are not. */
fun interface SuspendResultSource {
    suspend fun loadPreferences(): Any?
}
