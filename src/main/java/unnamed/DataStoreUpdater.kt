package unnamed

class DataStoreUpdater(
    val dataStore: UpdateLock,
    val initializer: BooleanFlag,
    val dataState: ObjectRef,
    val transform: DataWriter
) {
    suspend fun updateData(p: ActionCoroutine): Any? {
        // The lock covers read, transform and write, so updates never interleave. The finally
        // block releases it even when p or writeData throws.
        dataStore.lock()
        return try {
            if (initializer.value) {
                throw IllegalStateException(
                    "InitializerApi.updateData should not be called after initialization is complete."
                )
            }
            val current = dataState.value
            val updated = p(current)
            if (updated == dataState.value) {
                return dataState.value
            }
            // The write runs before publishing, so a failed write leaves dataState at its old
            // value.
            transform.writeData(updated, false)
            dataState.value = updated
            dataState.value
        } finally {
            dataStore.unlock(null)
        }
    }
}
