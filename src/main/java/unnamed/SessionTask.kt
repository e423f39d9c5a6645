/*
 * Runs one of eight suspendable jobs chosen by switchId, each casting owner to the type it works
 * on; timeMillis serves as a delay, a target value, or a generation or session token depending on
 * the branch. Several branches wait and then check that their captured token still matches the
 * owner's current one, so a newer request supersedes an older one. Branch 6 loops until cancelled,
 * and the last branch performs a scheduled reconnect.
 */
package unnamed

import android.os.SystemClock
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import com.m57.hermescontrol.data.ws.ControlConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlin.coroutines.coroutineContext

class SessionTask(
    private val switchId: Int,
    private val owner: Any,
    private var timeMillis: Long
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun invoke(scope: CoroutineScope) {
        when (switchId) {
            0 -> {
                val delegate = (owner as AnimationController).delegate
                delegate.schedule(timeMillis)
            }

            1 -> {
                val controller = owner as StateController
                val flow = controller.state
                // After a 10 s wait the pending flag is cleared, acting as a timeout for the
                // request whose generation matches timeMillis.
                delay(10000L)
                // Clears the pending flag only if no newer request replaced this one meanwhile.
                if (timeMillis == controller.generation && flow.value.pending) {
                    flow.update { s -> s.copy(pending = false) }
                }
            }

            2 -> {
                (owner as Animatable<k44, AnimationVector2D>).animateTo(k44(timeMillis), ab5.d)
            }

            3 -> {
                val state = ConnectionStatus.CONNECTED
                val engine = owner as LiveSessionCoordinator
                val session = engine.client
                try {
                    val info = session.fetchSnapshot()
                    // The snapshot is applied only while the connection is open, the token still
                    // equals timeMillis and the client reports CONNECTED; a null snapshot changes
                    // nothing.
                    if (engine.connection?.isOpen() == true && timeMillis == engine.sessionToken && session.connectionState.value.value == state) {
                        if (info != null) {
                            engine.snapshotIndex = SessionIndex(
                                info.statusByStoredId,
                                info.storedIdByRuntimeId
                            )
                            engine.uiState.update { it.copy(statusByStoredId = engine.snapshotIndex.statusByStoredId) }
                        }
                    }
                } finally {
                    // Runs even if fetchSnapshot throws, so refreshing is always cleared and a
                    // refresh requested meanwhile is started under the same three checks.
                    engine.refreshing = false
                    if (engine.refreshPending) {
                        val runtime = engine.connection
                        if (runtime?.isOpen() == true &&
                            timeMillis == engine.sessionToken &&
                            session.connectionState.value.value == state
                        ) {
                            engine.refreshPending = false
                            engine.refresh(timeMillis)
                        }
                    }
                }
            }

            4 -> {
                // The two delays add up to timeMillis, e.g. 500 gives 492 then 8; a value below 8
                // makes the first delay return at once.
                delay(timeMillis - 8L)
                delay(8L)
                val sink = (owner as EventSource).events
                sink?.post(PendingEvent(TimedEvent(timeMillis)))
            }

            5 -> {
                (owner as OffsetAnimationOwner).offset.animateTo(k44(timeMillis), ab5.d)
            }

            6 -> {
                val c = owner as LongState
                val start: Long = SystemClock.elapsedRealtime()
                // Publishes the elapsed whole seconds every 200 ms until cancelled.
                while (true) {
                    // Integer division floors, so 1999 ms elapsed publishes 1.
                    c.setValue((SystemClock.elapsedRealtime() - start) / 1000L)
                    timeMillis = start
                    delay(200L)
                }
            }

            else -> {
                delay(timeMillis)
                val token = coroutineContext[Job]
                val connection = owner as ControlConnection
                var shouldConnect = false
                // Reconnects only if this job is still the scheduled one and nothing stopped the connection.
                synchronized(connection.lock) {
                    // Comparing the job itself under the lock means a reschedule or cancel that
                    // replaced reconnectJob turns this run into a no-op.
                    if (connection.reconnectJob == token) {
                        connection.reconnectJob = null
                        if (!connection.closed.get() && !connection.stopped.get() &&
                            connection.status.value != ConnectionStatus.AUTH_EXPIRED) {
                            shouldConnect = true
                        }
                    }
                }
                // connect is called outside the lock, after the decision has been made inside it.
                if (shouldConnect) connection.connect()
            }
        }
    }
}
