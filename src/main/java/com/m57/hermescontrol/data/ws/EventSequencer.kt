package com.m57.hermescontrol.data.ws

import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import unnamed.EventReplayApi
import unnamed.EventReplayRequest
import unnamed.ResyncErrorHandler
import unnamed.SessionIdNormalizer

/**
 * Coordinates sequence-number tracking, event buffering, dispatch, and resync.
 * Uses a ConcurrentHashMap for per-session sequence tracking.
 *
 * During resync, incoming events for the resyncing sessions are buffered
 * instead of being dispatched directly.
 */
internal class EventSequencer(
    private val scope: CoroutineScope,
    private val fetcher: EventReplayApi,
    private val eventSink: (WsEvent) -> Unit,
    onResyncProgress: (String) -> Unit,
    private val onError: ResyncErrorHandler,
) {
    @JvmField @Volatile internal var currentSessionId: String? = null
    @JvmField internal val lastSeqBySession = ConcurrentHashMap<String, Int>()

    // Buffered events during resync replay: session_id → list of (seq, event) pairs.
    private val pendingBySession = ConcurrentHashMap<String, MutableList<Pair<Int, WsEvent>>>()

    // Set while a resync replay is running.
    @Volatile private var resyncing = false

    // The running resync replay; cancelled when a new one is started.
    @Volatile private var resyncJob: Job? = null

    /**
     * Dispatch a single WS event, skipping duplicates.
     * Buffered during resync for sessions that are being replayed.
     */
    fun dispatch(sessionId: String, seq: Int, event: () -> WsEvent) {
        // An untracked session defaults to 0, so seq 0 or below is always dropped. With last 5,
        // seq 5 is skipped and seq 6 passes.
        val lastSeq = lastSeqBySession.getOrDefault(sessionId, 0)
        if (seq <= lastSeq) {
            // Duplicate — skip.
            return
        }
        // The event is built only after the duplicate check, so dropped duplicates never construct
        // their event.
        val sanitized = sanitizeEvent(event())
        // Only sessions tracked when the resync began have a buffer. Buffered events leave lastSeq
        // unchanged, so the replay fetch and the later flush still compare against the pre-resync
        // value.
        val pending = if (resyncing) pendingBySession[sessionId] else null
        if (pending != null && synchronized(pending) { pendingBySession[sessionId] === pending && pending.add(seq to sanitized) }) {
            return
        }
        lastSeqBySession[sessionId] = seq
        eventSink(sanitized)
    }

    fun sanitizeEvent(event: WsEvent): WsEvent = when (event) {
        is WsEvent.MessageComplete -> event.copy(sessionId = SessionIdNormalizer.normalize(event.sessionId))
        else -> event
    }

    /**
     * Kick off a background resync replay.
     * Does nothing when no sessions are tracked or a replay is already running.
     * Cancels any previous resync job before starting the new one.
     */
    fun startResync() {
        if (lastSeqBySession.isEmpty() || resyncing) return
        resyncing = true

        // Snapshot of the keys, so sessions added later are not replayed this round.
        val sessionIds = Collections.list(lastSeqBySession.keys())
        for (sid in sessionIds) {
            pendingBySession[sid] = Collections.synchronizedList(mutableListOf())
        }

        resyncJob?.cancel()
        resyncJob = scope.launch {
            replayMissedEvents(sessionIds)
        }
    }

    /** Replay missed events for each tracked session. */
    private suspend fun replayMissedEvents(sessionIds: ArrayList<String>) {
        try {
            for (sessionId in sessionIds) {
                val lastSeq = lastSeqBySession[sessionId] ?: continue
                try {
                    val response = fetcher.fetchEvents(EventReplayRequest(sessionId, lastSeq))

                    // A non-empty session id that differs from the tracked one means the session changed.
                    val incomingSessionId = response.sessionId
                    val sessionChanged = !incomingSessionId.isNullOrEmpty() &&
                        currentSessionId != null && currentSessionId != incomingSessionId
                    // A missing reset flag counts as no reset.
                    val resetRequired = response.reset == true
                    val serverLastSeq = response.latestSeq

                    if (sessionChanged) {
                        currentSessionId = incomingSessionId
                    }

                    if (!sessionChanged && !resetRequired) {
                        val events = response.events
                        if (events != null) {
                            for (eventObj in events) {
                                // Entries that are not JSON objects are skipped.
                                val eventMap = (eventObj as? JsonObject)?.toAny() as? Map<*, *> ?: continue
                                val seq = (eventMap["seq"] as? Number)?.toInt()
                                val replaySessionId = eventMap["session_id"] as? String ?: sessionId
                                // Events without a seq, or with an empty session_id, are emitted
                                // without duplicate filtering.
                                if (seq != null && replaySessionId.length > 0) {
                                    val lastSeqForSession = lastSeqBySession.getOrDefault(replaySessionId, 0)
                                    if (seq <= lastSeqForSession) continue
                                    lastSeqBySession[replaySessionId] = seq
                                }
                                @Suppress("UNCHECKED_CAST")
                                val replayEvent = fromMap("", eventMap as Map<String, Any?>)
                                eventSink(sanitizeEvent(replayEvent))
                            }
                        }
                        continue
                    }

                    if (sessionChanged) {
                        // A session change drops every tracked seq. Later sessions in the loop
                        // then hit the continue above, and the flush compares against 0.
                        lastSeqBySession.clear()
                    }
                    if (serverLastSeq != null && !sessionChanged) {
                        // After a reset, buffered events at or below the server's latest seq are
                        // dropped by the flush.
                        lastSeqBySession[sessionId] = serverLastSeq
                    }
                    // Tell the UI to reload the full transcript.
                    eventSink(WsEvent.TranscriptResyncRequired(sessionId))
                } catch (e: CancellationException) {
                    // Structured-concurrency contract: rethrow so this coroutine exits cleanly.
                    throw e
                } catch (e: Exception) {
                    onError.onResyncError(sessionId, e)
                    // Notify the UI so it can reload the full transcript.
                    eventSink(WsEvent.TranscriptResyncRequired(sessionId))
                }
            }
        } finally {
            // NonCancellable lets the flush run even when this job is cancelled by a newer
            // startResync.
            withContext(NonCancellable) {
                // Cleared after flushing, so dispatches arriving during the flush are still
                // buffered and sent by it.
                flushPendingEvents()
                resyncing = false
            }
        }
    }

    /** Replay buffered events accumulated during the resync window. */
    private fun flushPendingEvents() {
        for ((sid, pending) in pendingBySession) {
            // Iterating a synchronizedList needs its own lock, so a snapshot is taken under it.
            while (true) {
                val synced = synchronized(pending) {
                    pending.toList().also { if (it.isEmpty()) pendingBySession.remove(sid) else pending.clear() }
                }
                if (synced.isEmpty()) break
                for ((seq, event) in synced) {
                    val lastSeq = lastSeqBySession.getOrDefault(sid, 0)
                    if (seq <= lastSeq) continue
                    lastSeqBySession[sid] = seq
                    eventSink(sanitizeEvent(event))
                }
            }
        }
        // Removing all buffers lets the next startResync create fresh ones.
        pendingBySession.clear()
    }
}
