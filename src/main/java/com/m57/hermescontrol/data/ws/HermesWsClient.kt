package com.m57.hermescontrol.data.ws

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import unnamed.ConnectionStatus
import unnamed.Heartbeat
import unnamed.HermesWebSocketListener
import unnamed.Metrics
import unnamed.SocketSettings

/**
 * The gateway's WebSocket `api/ws?token=…`. Each connection attempt has a generation number;
 * [HermesWebSocketListener] ignores callbacks of attempts that are no longer current. While the
 * socket is down, frames are queued and flushed on open; a closed or failed socket is reopened
 * with a backoff that starts at one second and doubles up to [MAX_BACKOFF_MS].
 */
class HermesWsClient(
    private val scope: CoroutineScope,
    @JvmField val lock: Any,
    private val settings: SocketSettings,
    private val httpClient: () -> OkHttpClient,
    @JvmField val heartbeat: Heartbeat,
    onFrame: (String) -> Unit,
    private val onOpened: () -> Unit,
) {
    @JvmField val generation = AtomicInteger(0)
    @JvmField val closed = AtomicBoolean(true)
    @JvmField val connected = AtomicBoolean(false)
    @JvmField val state = MutableStateFlow(ConnectionStatus.DISCONNECTED)
    @JvmField val backoff = Backoff()
    @JvmField val outbox = Outbox()
    @JvmField val readyNotifier = ReadyNotifier()

    /** Frames waiting for an open socket, oldest first. */
    @JvmField val queue = ConcurrentLinkedQueue<String>()

    /** Queued frames of requests, by request id. */
    @JvmField val pending = ConcurrentHashMap<String, String>()

    /** Text frames of the current socket go here. */
    @JvmField val incoming = FrameSink { onFrame(it) }

    /** The open socket. */
    @JvmField @Volatile var socket: WebSocket? = null

    /** The socket being opened by the current attempt. */
    @JvmField @Volatile var webSocket: WebSocket? = null

    /** A socket in its close handshake. */
    @JvmField @Volatile var closingSocket: WebSocket? = null

    @JvmField @Volatile var reconnectJob: Job? = null

    /** The token the next socket is opened with, read by [refreshTicket]. */
    @Volatile private var ticket: String? = null

    /** Callbacks of [socketId] still count: it is the latest attempt and the client is not closed. */
    fun isCurrent(socketId: Int): Boolean = generation.get() == socketId && !closed.get()

    /** Opens the socket (again): a new attempt replaces any previous one. */
    fun connect() {
        val slot = synchronized(lock) {
            closed.set(false)
            reconnectJob?.cancel()
            reconnectJob = null
            if (state.value != ConnectionStatus.RECONNECTING) state.value = ConnectionStatus.CONNECTING
            generation.incrementAndGet()
        }
        scope.launch { openSocket(slot) }
    }

    /** Closes the socket for good; requests queue until [connect]. */
    fun disconnect() {
        synchronized(lock) {
            closed.set(true)
            generation.incrementAndGet()
            reconnectJob?.cancel()
            reconnectJob = null
            val ws = socket ?: webSocket
            socket = null
            webSocket = null
            ws?.close(1000, "Client disconnect")
            connected.set(false)
            heartbeat.stop()
            state.value = ConnectionStatus.DISCONNECTED
        }
    }

    /** Reads the stored token for the next socket; false when none is stored. */
    fun refreshTicket(slot: Int): Boolean {
        val token = settings.authToken()
        if (token.isBlank() || !isCurrent(slot)) return false
        ticket = token
        return true
    }

    fun shouldOpen(slot: Int): Boolean = isCurrent(slot)

    internal fun openSocket(slot: Int) {
        // The ticket is refreshed first; a failed refresh stops before any URL is built.
        if (!refreshTicket(slot)) {
            Log.w(TAG, "Aborting openSocket: WS ticket refresh failed")
            synchronized(lock) {
                if (isCurrent(slot)) state.value = ConnectionStatus.AUTH_EXPIRED
            }
            return
        }
        if (!shouldOpen(slot)) return
        val ws = try {
            val url = buildUrl(SocketSettings.normalizeBase(settings.serverUrl()), ticket ?: "", settings.clientId())
            httpClient().newWebSocket(Request.Builder().url(url).build(), HermesWebSocketListener(this, slot))
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Invalid gateway address", e)
            synchronized(lock) {
                if (isCurrent(slot)) {
                    state.value = ConnectionStatus.RECONNECTING
                    scheduleReconnect()
                }
            }
            return
        }
        // Keep the socket only if this attempt is still the current one and the client is open.
        synchronized(lock) {
            if (generation.get() == slot && !closed.get()) webSocket = ws else ws.cancel()
        }
    }

    /**
     * Sends [text] on the open socket, or queues it (with [requestId]'s entry) until the next one
     * opens. An oversized frame is never queued. Returns whether it was sent now.
     */
    fun send(text: String, requestId: String?): Boolean {
        synchronized(lock) {
            val ws = socket
            if (ws != null && connected.get() && isWithinSizeLimit(text) && ws.send(text)) {
                Metrics.framesOut.incrementAndGet()
                return true
            }
            if (!isWithinSizeLimit(text)) {
                Log.w(TAG, "Dropping oversized message")
                return false
            }
            queue.add(text)
            if (requestId != null) pending[requestId] = text
            return false
        }
    }

    /** Retries the queue on [webSocket] after a second, while it is still the open socket. */
    fun sendQueued(webSocket: WebSocket) {
        scope.launch {
            delay(1000L)
            synchronized(lock) {
                while (socket === webSocket) {
                    val msg = queue.peek() ?: break
                    if (!webSocket.send(msg)) break
                    queue.poll()
                    pending.values.remove(msg)
                }
            }
        }
    }

    /** Called by the listener after an open, outside the lock. */
    fun onOpenComplete() = onOpened()

    /** Whether the device has a network; without one the client waits instead of retrying. */
    @JvmField @Volatile var networkAvailable: Boolean = true

    /** The device's network came or went. */
    fun networkChanged(available: Boolean) {
        synchronized(lock) {
            networkAvailable = available
            if (closed.get()) return
            if (!available) {
                reconnectJob?.cancel()
                reconnectJob = null
                if (socket == null && state.value != ConnectionStatus.AUTH_EXPIRED) state.value = ConnectionStatus.NO_NETWORK
            } else if (state.value == ConnectionStatus.NO_NETWORK) {
                // Back online: retry at once.
                backoff.delayMs = 0L
                state.value = ConnectionStatus.RECONNECTING
                scheduleReconnect()
            }
        }
    }

    /** Opens a new attempt after the backoff delay. Called under [lock]. */
    fun scheduleReconnect() {
        if (closed.get()) return
        if (!networkAvailable) {
            state.value = ConnectionStatus.NO_NETWORK
            return
        }
        val delayMs = backoff.delayMs
        backoff.delayMs = (delayMs * 2).coerceIn(1000L, MAX_BACKOFF_MS)
        reconnectJob?.cancel()
        reconnectJob = scope.launch {
            delay(delayMs)
            val slot = synchronized(lock) {
                if (closed.get()) return@launch
                generation.incrementAndGet()
            }
            openSocket(slot)
        }
    }

    /** The reconnect delay; an open resets it to one second. */
    class Backoff {
        @JvmField @Volatile var delayMs: Long = 1000L
    }

    /** Frames of the socket that is going away; dropped with it. */
    class Outbox {
        @JvmField val messages = ConcurrentLinkedQueue<String>()
    }

    /** Lets callers wait for the next open socket. */
    class ReadyNotifier {
        private val waiters = ConcurrentLinkedQueue<kotlinx.coroutines.CompletableDeferred<Unit>>()

        fun notifyReady() {
            while (true) waiters.poll()?.complete(Unit) ?: break
        }

        suspend fun awaitReady() {
            val d = kotlinx.coroutines.CompletableDeferred<Unit>()
            waiters.add(d)
            d.await()
        }
    }

    fun interface FrameSink {
        fun emit(text: String)
    }

    companion object {
        private const val TAG = "HermesWsClient"

        /** okhttp closes a socket whose outgoing queue passes 16 MiB; larger frames are dropped. */
        const val MAX_MESSAGE_BYTES = 16L * 1024 * 1024
        const val MAX_BACKOFF_MS = 30_000L

        @JvmStatic
        fun isWithinSizeLimit(text: String): Boolean = text.length * 3L <= MAX_MESSAGE_BYTES ||
            text.toByteArray(Charsets.UTF_8).size <= MAX_MESSAGE_BYTES

        /** `api/ws?token=…` (and `client_id` when the app has one) under [base]. */
        @JvmStatic
        fun buildUrl(base: String, token: String, clientId: String?): String {
            val builder = (base + "api/ws").toHttpUrl().newBuilder().addQueryParameter("token", token)
            if (!clientId.isNullOrEmpty()) builder.addQueryParameter("client_id", clientId)
            return builder.build().toString()
        }

        /** Whether a close with [code] means the token was refused (the socket then stays down). */
        @JvmStatic
        fun handleClose(client: HermesWsClient, code: Int, reason: String): Boolean =
            code == 4401 || code == 4403 || code == 1008 || reason.contains("unauthorized", ignoreCase = true)
    }
}
