/*
 * Implements a single callback whose behaviour is chosen by the kind fixed at construction; most
 * kinds cast the argument to one expected type and do one small task, such as sending text,
 * updating request maps under the connection's lock, formatting a number, testing a character or
 * building serializer parts. Kind 6 feeds incoming text to handleServerMessage, which decodes it,
 * emits any open requests, queues sequenced notifications and otherwise parses the event and
 * passes it to dispatchEvent. dispatchEvent matches results and errors against the client's
 * pending calls before emitting them. Shared maps on eventTracker's client and connection are
 * touched only inside their lock.
 */
package unnamed

import android.util.Log
import com.m57.hermescontrol.data.ws.JsonRpcResponse
import com.m57.hermescontrol.data.ws.RpcCallRegistry
import com.m57.hermescontrol.data.ws.WsEvent
import com.m57.hermescontrol.data.ws.WsEventParser
import com.m57.hermescontrol.data.ws.eventSessionId
import com.m57.hermescontrol.data.ws.toAny

class HermesMessageHandler(val kind: Int) : Function1Callback {

    /**
     * The holder argument is ignored and kind 10 is used, so invoke returns true for any message.
     */
    constructor(holder: ObjectRef) : this(10)

    /**
     * Any exception while decoding or parsing goes to client.onParseError and is replaced by
     * WsEvent.Unknown with the raw text, so a bad message still reaches dispatchEvent.
     */
    private fun handleServerMessage(jsonString: String) {
        val client = eventTracker.client
        val sequencer = eventTracker.sequencer

        val finalEvent: WsEvent = try {
            val response = client.json.decodeFromString(JsonRpcResponse.Companion.serializer(), jsonString)
            val responseId = response.id

            (response.result?.toAny() as? Map<*, *>)?.get("open_requests")?.let { it as? List<*> }?.forEach { rawRequest ->
                val request = rawRequest as Map<*, *>
                // Entries lacking a string id or method are skipped, and missing or non-map params
                // become an empty map.
                val requestId = request["id"] as? String ?: return@forEach
                val method = request["method"] as? String ?: return@forEach
                val params = request["params"] as? Map<String, Any?> ?: emptyMap()

                // Each open request is emitted as a ServerRequest flagged true before the response
                // itself is handled.
                eventTracker.events.tryEmit(
                    WsEvent.ServerRequest(
                        requestId,
                        method,
                        params,
                        true
                    )
                )
            }

            // A notification with a non-blank session id and a numeric seq is handed to the
            // sequencer with the raw text and not dispatched here; e.g. seq 5.0 becomes 5 through
            // toInt.
            if (response.id == null) {
                val sessionId = response.params?.eventSessionId()

                val seq = (response.params?.get("seq") as? JsonPrimitive)
                    ?.toAny()
                    ?.let { it as? Number }
                    ?.toInt()

                if (!sessionId.isNullOrBlank() && seq != null) {
                    sequencer.enqueue(sessionId, seq, ResponseTask(17, response, jsonString))
                    return
                }
            }

            // Responses with an id, and notifications missing a session id or seq, are parsed
            // right away.
            val event = WsEventParser.parse(response, jsonString)

            // Only MessageComplete events are replaced, by a copy whose messageCategory comes from
            // Instant.from applied to their session id.
            if (event is WsEvent.MessageComplete) {
                event.copy(messageCategory = Instant.from(event.sessionId))
            } else {
                event
            }
        } catch (e: Exception) {
            client.onParseError.invoke(e)
            WsEvent.Unknown(jsonString)
        }

        dispatchEvent(client, finalEvent)
    }

    /**
     * Results and errors whose id was marked by kind 7 lose that mark, have their timeout cleared
     * and are dropped without notifying or emitting.
     */
    private fun dispatchEvent(client: RpcCallRegistry, event: WsEvent) {
        val responseId = when (event) {
            is WsEvent.RpcResult -> event.id
            is WsEvent.RpcError -> event.id
            else -> null
        }

        if (responseId != null) {
            val removed = synchronized(client.lock) {
                client.ignoredResponseIds.remove(responseId)
            }
            if (removed) {
                client.clearTimeout.invoke(responseId)
                return
            }
        }

        when {
            // Notifies, clears the timeout, completes the pending call with the result, then emits
            // the event.
            event is WsEvent.RpcResult -> {
                client.onRpcResult.invoke(event.id)
                client.clearTimeout.invoke(event.id)
                client.completeRequest(event.id, event.result, null)
                eventTracker.events.tryEmit(event)
            }

            event is WsEvent.RpcError -> {
                client.onRpcError.invoke(event.id)

                // The pending call's method is read so that a method-not-found reply can record it
                // as unsupported while tracking is on.
                val pendingGroup = client.pendingRequests[event.id]
                val unknownMethod = pendingGroup?.method
                val code = event.error.code

                // -32601: JSON-RPC "method not found"
                if (unknownMethod != null && code == -32601 && MethodSupport.isTracking()) {
                    MethodSupport.unsupportedMethods.add(unknownMethod)
                }

                // For method-not-found while tracking, or for a silent pending call, the error
                // only completes the call; otherwise the timeout is also cleared and the event is
                // emitted.
                val shouldForwardError =
                    pendingGroup != null && event.error.code == -32601 && MethodSupport.isTracking() ||
                        pendingGroup != null && pendingGroup.silent

                if (shouldForwardError) {
                    client.completeRequest(event.id, null, event.error)
                } else {
                    client.clearTimeout.invoke(event.id)
                    client.completeRequest(event.id, null, event.error)
                    eventTracker.events.tryEmit(event)
                }
            }

            else -> {
                // Every other event, including Unknown from parse failures, is emitted unchanged.
                eventTracker.events.tryEmit(event)
            }
        }
    }

    /**
     * The message must have the type the kind expects, or the cast throws ClassCastException.
     */
    override fun invoke(message: Any?): Any? {
        when (kind) {
            0 -> {
                val jsonString = message as String
                // Returns false when there is no socket or it is not open, else send's result; the
                // check and the send happen inside the same lock.
                val wsClient = eventTracker.connection
                synchronized(wsClient.lock) {
                    val ws = wsClient.socket
                    return if (ws == null || !wsClient.isOpen.get()) {
                        false
                    } else {
                        ws.send(1, ByteStrings.encodeUtf8(jsonString))
                    }
                }
            }
            1 -> {
                // Removes the request's method, then the reverse entry keyed by that method,
                // keeping both maps in step.
                val requestId = message as String
                val wsClient = eventTracker.connection
                synchronized(wsClient.lock) {
                    (wsClient.requestMethods.remove(requestId) as String?)?.let { method ->
                        wsClient.methodRequests.remove(method)
                    }
                }
                return Unit
            }
            2 -> {
                val requestId = message as String
                val wsClient = eventTracker.connection
                synchronized(wsClient.lock) {
                    // Unlike kind 3, this removal never marks the connection idle.
                    wsClient.activeRequests.remove(requestId)
                }
                return Unit
            }
            3 -> {
                val requestId = message as String
                val wsClient = eventTracker.connection
                synchronized(wsClient.lock) {
                    // Idle is signalled only when this call removed the id and left the set empty;
                    // with {a, b}, removing a does nothing and removing b then calls onIdle.
                    if (wsClient.activeRequests.remove(requestId) && wsClient.activeRequests.isEmpty()) {
                        wsClient.busy = false
                        wsClient.onIdle()
                    }
                }
                return Unit
            }
            4 -> {
                return Instant.from(message as String)
            }
            5 -> {
                val e = message as Exception
                // Only the exception's class name is logged.
                Log.e("HermesWsClient", "Failed to parse message: ${e.javaClass.simpleName}")
                return Unit
            }
            6 -> {
                handleServerMessage(message as String)
                return Unit
            }
            7 -> {
                val responseId = message as String
                synchronized(eventTracker.client.lock) {
                    // Marks the id so that dispatchEvent drops the matching response.
                    eventTracker.client.ignoredResponseIds.add(responseId)
                }
                return Unit
            }
            8 -> {
                return ""
            }
            9 -> {
                val value = message as Double
                // Formats with two decimals in the default locale, e.g. 3.14159 gives "3.14".
                return "%.2f".format(value)
            }
            10 -> {
                return true
            }
            11 -> {
                val writer = message as ValueWriter
                ValueWriters.write(writer, 0)
                return Unit
            }
            12 -> {
                (message as Cancellable).cancel(null)
                return Unit
            }
            13 -> {
                // Kinds 13 to 18 are character tests: 13 and 14 match '-', 15 matches 'T' or 't',
                // 16 and 17 match ':', 18 matches an ASCII digit.
                return message as Char == '-'
            }
            14 -> {
                return message as Char == '-'
            }
            15 -> {
                val char = message as Char
                return char == 'T' || char == 't'
            }
            16 -> {
                return message as Char == ':'
            }
            17 -> {
                return message as Char == ':'
            }
            18 -> {
                val char = message as Char
                return char in '0'..'9'
            }
            19 -> {
                val builder = message as DescriptorBuilder
                // Adds five named elements, each with a lazy descriptor built by DescriptorFactory
                // kinds 21 to 25.
                builder.element(
                    "JsonPrimitive",
                    LazyDescriptor(DescriptorFactory(21))
                )
                builder.element(
                    "JsonNull",
                    LazyDescriptor(DescriptorFactory(22))
                )
                builder.element(
                    "JsonLiteral",
                    LazyDescriptor(DescriptorFactory(23))
                )
                builder.element(
                    "JsonObject",
                    LazyDescriptor(DescriptorFactory(24))
                )
                builder.element(
                    "JsonArray",
                    LazyDescriptor(DescriptorFactory(25))
                )
                return Unit
            }
            20 -> {
                val entry = message as Map.Entry<*, *>
                val key = entry.key as String
                val value = entry.value as JsonElement
                val string = StringBuilder()
                // The key is written through JsonQuoting.appendQuoted, followed by ':' and the
                // value's string form.
                JsonQuoting.appendQuoted(
                    string,
                    key
                )
                string.append(':')
                string.append(value)
                return string.toString()
            }
            21, 22, 23, 24 -> {
                return Unit
            }
            25 -> {
                val builder = message as JsonConfigBuilder
                // The builder is set both to accept unknown keys and to parse leniently.
                builder.ignoreUnknownKeys = true
                builder.isLenient = true
                return Unit
            }
            26 -> {
                val entry = message as Map.Entry<*, *>
                val key = entry.key as String
                // Uses the primitive's content, e.g. key mode with string value fast gives
                // mode=fast.
                return "$key=${(entry.value as JsonPrimitive).content}"
            }
            27 -> {
                return Unit
            }
            28 -> {
                return Unit
            }
            else -> {
                // Any kind not listed above, including negatives, returns a new CounterState(0).
                return CounterState(0)
            }
        }
    }
}
