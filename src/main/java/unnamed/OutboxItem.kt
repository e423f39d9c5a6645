package unnamed

import com.m57.hermescontrol.data.model.BusySendMode
import kotlinx.serialization.Serializable

/** Where a prompt of the outbox stands (ActionDispatcher.kt names the same states QueueStatus). */
enum class OutboxStatus { QUEUED, PARKED, SENDING, ACCEPTED, REJECTED, UNKNOWN }

/**
 * A prompt kept in the outbox (SharedPreferences `chat_send_outbox`, key `rows`) until the gateway
 * took it: for the gateway [hostKey] and session [sessionId], how it goes while a turn runs
 * ([busySendMode]) and how often it was tried ([attempts]).
 */
@Serializable
data class OutboxItem(
    val id: String,
    val hostKey: String,
    val sessionId: String,
    val text: String,
    val attachments: List<String> = emptyList(),
    val status: OutboxStatus = OutboxStatus.QUEUED,
    val busySendMode: BusySendMode = BusySendMode.QUEUE,
    val attempts: Int = 0,
    val terminal: Boolean = false,
)
