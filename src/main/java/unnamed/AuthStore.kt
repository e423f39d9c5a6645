package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/** The socket's last authentication outcome: whether its last attempt ended in an error, and which. */
object AuthStore {
    @JvmField val hasError = MutableStateFlow<Boolean?>(null)

    @JvmField @Volatile var lastError: Throwable? = null

    /** Records how the socket ended: [error] or null for a clean close. */
    @JvmStatic
    fun recordError(error: Throwable?) {
        lastError = error
        hasError.value = error != null
    }
}
