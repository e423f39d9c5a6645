package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** Asks for the events of [sessionId] after [afterSeq]. */
@Serializable
data class EventReplayRequest(
    @SerialName("session_id") val sessionId: String,
    @SerialName("after_seq") val afterSeq: Int,
)

/**
 * The replayed events. [reset] (or a different [sessionId], the gateway's replay epoch, which
 * gateway.ready also names and ReplayEpochHandler keeps as EventSequencer's currentSessionId) means
 * they can't be replayed and the transcript must be reloaded; [latestSeq] is the newest seq the
 * gateway holds.
 */
@Serializable
data class EventReplayResponse(
    @SerialName("replay_epoch") val sessionId: String? = null,
    val reset: Boolean? = null,
    @SerialName("latest_seq") val latestSeq: Int? = null,
    val events: List<JsonElement>? = null,
)

/** Fetches missed events for EventSequencer's resync. */
fun interface EventReplayApi {
    suspend fun fetchEvents(request: EventReplayRequest): EventReplayResponse
}

/** Told when a session's replay failed (the transcript is then reloaded). */
fun interface ResyncErrorHandler {
    fun onResyncError(sessionId: String, error: Exception)
}

/** Session ids as the app keys them: trimmed, and null when blank. */
object SessionIdNormalizer {
    @JvmStatic
    fun normalize(sessionId: String?): String? = sessionId?.trim()?.takeIf { it.isNotEmpty() }
}
