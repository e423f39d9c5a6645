package com.m57.hermescontrol.data.ws

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.OkHttpClient
import unnamed.ApiException
import unnamed.EventReplayApi
import unnamed.EventReplayResponse
import unnamed.Heartbeat
import unnamed.Metrics
import unnamed.RpcMethods
import unnamed.SessionCache
import unnamed.SocketSettings

/**
 * The app's live link to the gateway: one [HermesWsClient] socket, JSON-RPC calls through
 * [rpcHandler], and the events the gateway pushes, in order and without duplicates
 * ([EventSequencer]), published on [events].
 */
class SocketManager(
    @JvmField val scope: CoroutineScope,
    @JvmField val lock: Any,
    settings: SocketSettings,
    httpClient: () -> OkHttpClient,
    @JvmField val json: Json = Json { ignoreUnknownKeys = true; isLenient = true; explicitNulls = false },
    heartbeatIntervalMs: Long = 25_000L,
    heartbeatTimeoutMs: Long = 60_000L,
) {
    private val _events = MutableSharedFlow<WsEvent>(extraBufferCapacity = 256, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** Every reply and pushed event, as [WsEvent]s. */
    @JvmField val events: SharedFlow<WsEvent> = _events

    @JvmField val registry = RpcCallRegistry(json)

    @JvmField val rpcHandler: RpcHandler = RpcHandler(scope, json, registry) { frame, id -> client.send(frame, id) }

    @JvmField val heartbeat = Heartbeat(
        scope,
        { SystemClock.elapsedRealtime() },
        heartbeatIntervalMs,
        heartbeatTimeoutMs,
        ping = { submit(rpcHandler.buildRequest(RpcMethods.GATEWAY_PING.name, emptyMap()), { id -> ignoreReply(id) }, false) },
        onStale = { synchronized(lock) { client.socket }?.cancel() },
    )

    @JvmField val client: HermesWsClient = HermesWsClient(scope, lock, settings, httpClient, heartbeat, ::handleServerMessage) {
        // A reopened socket replays what its sessions missed.
        sequencer.startResync()
    }

    /** Missed events are fetched with `session.events`. */
    private val replayApi = EventReplayApi { request ->
        rpcHandler.await(RpcMethods.SESSION_EVENTS, rpcHandler.startRequest(RpcMethods.SESSION_EVENTS.name, rpcHandler.buildParams(RpcMethods.SESSION_EVENTS, request), DEFAULT_TIMEOUT_MS, true)) as EventReplayResponse
    }

    @JvmField internal val sequencer = EventSequencer(scope, replayApi, { publish(it) }, {}, { sessionId, e -> Log.w(TAG, "Replay of $sessionId failed: ${e.javaClass.simpleName}") })

    @JvmField val connectionState: StateFlow<unnamed.ConnectionStatus> = client.state

    /** The gateway's latest credential warning, set by [CredentialWarningHandler]; the chat shows it until dismissed. */
    @JvmField val latestResponse = MutableStateFlow<String?>(null)

    init {
        // Change events also go to the app-wide EventBus, where lists watch for them.
        scope.launch { events.filterIsInstance<WsEvent.ChangeEvent>().collect(ChangeEventForwarder.INSTANCE) }
        // On gateway.ready: announce the client's capabilities and follow the gateway's replay epoch.
        scope.launch { events.collect(ReplayEpochHandler(this@SocketManager)) }
        // gateway.ready and session.info may carry a credential warning.
        scope.launch { events.collect(CredentialWarningHandler(this@SocketManager)) }
    }

    fun connect() = client.connect()

    fun disconnect() = client.disconnect()

    /** Closes the socket and fails the requests waiting on it; [reconnect] opens a new one. */
    fun close(reconnect: Boolean) {
        client.disconnect()
        rpcHandler.failPending(ApiException("Connection lost \u2014 request cancelled", 6))
        if (reconnect) client.connect()
    }

    /** Sends [request] (queued while the socket is down when [queue] is set); [onId] gets its id first. */
    fun submit(request: JsonRpcRequest, onId: ((String) -> Unit)?, queue: Boolean): String {
        onId?.invoke(request.id)
        val frame = json.encodeToString(JsonRpcRequest.serializer(), request)
        val sent = client.send(frame, request.id)
        if (!sent && !queue) {
            client.queue.remove(frame)
            client.pending.remove(request.id)
        }
        return request.id
    }

    /** Sends a request of [name] with built [params], as [submit] does (the first commit's `RemoteCalls.callRpcMethod`). */
    fun callRpcMethod(name: String, params: Map<String, JsonElement>, onId: ((String) -> Unit)?, queue: Boolean): String =
        submit(rpcHandler.buildRequest(name, params), onId, queue)

    /** Calls [method] with [params] and returns its result (decoded when the method has a result serializer). */
    suspend fun call(method: unnamed.RpcMethod, params: Any? = null, timeoutMs: Long = DEFAULT_TIMEOUT_MS, silent: Boolean = true): Any? =
        rpcHandler.await(method, rpcHandler.startRequest(method.name, rpcHandler.buildParams(method, params), timeoutMs, silent))

    /**
     * Runs [action] with [request] on this socket's scope, on [context] (the IO dispatcher for its
     * callers), not on the caller's thread.
     */
    fun callRpc(context: kotlin.coroutines.CoroutineContext, request: Any?, action: (Any?) -> Unit) = scope.launch(context) { action(request) }

    /** The reply to request [id] is dropped unread. */
    fun ignoreReply(id: String) {
        synchronized(registry.lock) { registry.ignoredResponseIds.add(id) }
    }

    /** Answers a request of the gateway with [result]. */
    fun sendResponse(result: JsonElement, id: String) {
        if (id.isBlank()) return
        val frame = linkedMapOf<String, JsonElement>("jsonrpc" to JsonPrimitive("2.0"), "id" to JsonPrimitive(id), "result" to result)
        client.send(kotlinx.serialization.json.JsonObject(frame).toString(), null)
    }

    private fun publish(event: WsEvent) {
        if (event is WsEvent.SessionInfo && event.sessionId != null && event.data != null) {
            SessionCache.entries[event.sessionId] = event.data
        }
        _events.tryEmit(event)
    }

    /** A text frame of the socket: completes its request, or goes through the sequencer as an event. */
    private fun handleServerMessage(jsonString: String) {
        Metrics.framesIn.incrementAndGet()
        val event: WsEvent = try {
            val response = json.decodeFromString(JsonRpcResponse.serializer(), jsonString)
            // Requests of the gateway still waiting for an answer come again in a result's
            // "open_requests" (e.g. after a reconnect).
            (response.result?.toAny() as? Map<*, *>)?.get("open_requests")?.let { it as? List<*> }?.forEach { raw ->
                val request = raw as? Map<*, *> ?: return@forEach
                val requestId = request["id"] as? String ?: return@forEach
                val method = request["method"] as? String ?: return@forEach
                @Suppress("UNCHECKED_CAST")
                val params = request["params"] as? Map<String, Any?> ?: emptyMap()
                publish(WsEvent.ServerRequest(requestId, method, params, true))
            }
            // A notification with a session id and seq goes to the sequencer.
            if (response.id == null) {
                val sessionId = response.params?.eventSessionId()
                val seq = ((response.params?.get("seq") as? JsonPrimitive)?.toAny() as? Number)?.toInt()
                if (!sessionId.isNullOrBlank() && seq != null) {
                    sequencer.dispatch(sessionId, seq) { WsEventParser.parse(response, jsonString) }
                    return
                }
            }
            WsEventParser.parse(response, jsonString)
        } catch (e: Exception) {
            registry.onParseError(e)
            Log.e(TAG, "Failed to parse message: ${e.javaClass.simpleName}")
            WsEvent.Unknown(jsonString)
        }
        dispatchEvent(event)
    }

    private fun dispatchEvent(event: WsEvent) {
        val responseId = when (event) {
            is WsEvent.RpcResult -> event.id
            is WsEvent.RpcError -> event.id
            else -> null
        }
        if (responseId != null) {
            val removed = synchronized(registry.lock) { registry.ignoredResponseIds.remove(responseId) }
            if (removed) {
                registry.clearTimeout(responseId)
                return
            }
        }
        when (event) {
            is WsEvent.RpcResult -> {
                registry.onRpcResult(event.id)
                registry.completeRequest(event.id, event.result, null)
                publish(event)
            }
            is WsEvent.RpcError -> {
                registry.onRpcError(event.id)
                val silent = registry.pendingRequests[event.id]?.silent == true
                registry.completeRequest(event.id, null, event.error)
                if (!silent) publish(event)
            }
            else -> publish(event)
        }
    }

    companion object {
        private const val TAG = "HermesWsClient"
        const val DEFAULT_TIMEOUT_MS = 120_000L
    }
}
