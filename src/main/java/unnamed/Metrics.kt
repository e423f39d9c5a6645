package unnamed

import java.util.concurrent.atomic.AtomicLong

/** Counters of the current socket: frames received and sent. Reset when the socket ends. */
object Metrics {
    @JvmField val framesIn = AtomicLong()
    @JvmField val framesOut = AtomicLong()

    fun reset() {
        framesIn.set(0)
        framesOut.set(0)
    }
}
