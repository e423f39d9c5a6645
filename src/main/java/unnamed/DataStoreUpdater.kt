/*
 * Runs a caller's transform against a data store's in-memory state while holding the mutex. It
 * fails once the initializer flag is set. Otherwise it writes and stores the result only when it
 * differs from the held value, and it releases the lock in finally even when the transform or the
 * write throws.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE", "EXPOSED_PROPERTY_TYPE")

package unnamed

import androidx.datastore.core.DataStoreImpl
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

class DataStoreUpdater(
    val dataStore: Mutex,
    val initializer: Ref.BooleanRef,
    val dataState: Ref.ObjectRef<Any?>,
    val transform: DataStoreImpl<Any?>
) {
    suspend fun updateData(p: suspend (Any?) -> Any?): Any? {
        dataStore.lock()
        return try {
            if (initializer.element) {
                throw IllegalStateException(
                    "InitializerApi.updateData should not be called after initialization is complete."
                )
            }
            val current = dataState.element
            val updated = p(current)
            // An unchanged result returns early, so no write happens and the held value stays the
            // same object.
            if (updated == dataState.element) {
                return dataState.element
            }
            transform.writeData(updated, false)
            dataState.element = updated
            dataState.element
        } finally {
            dataStore.unlock(null)
        }
    }
}
