package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** A clock in milliseconds that only moves forward (for silence on the socket). */
fun interface MonotonicClock {
    fun now(): Long
}

/**
 * Keeps the socket honest: every [intervalMs] it pings the gateway, and when nothing has been
 * received for [timeoutMs] it gives the socket up ([onStale]), which makes the client reconnect.
 * The socket listener stamps [lastMessageAt] on every frame and restarts the loop on open.
 */
class Heartbeat(
    @JvmField val scope: CoroutineScope,
    @JvmField val clock: MonotonicClock,
    private val intervalMs: Long,
    private val timeoutMs: Long,
    private val ping: () -> Unit,
    private val onStale: () -> Unit,
) {
    @JvmField @Volatile var job: Job? = null
    @JvmField @Volatile var lastMessageAt: Long = 0L

    /** Starts the loop; the caller keeps the returned job in [job]. */
    fun startLoop(): Job = scope.launch {
        while (isActive) {
            delay(intervalMs)
            if (clock.now() - lastMessageAt > timeoutMs) {
                onStale()
                return@launch
            }
            ping()
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }
}
