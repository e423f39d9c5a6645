package com.m57.hermescontrol.data.ws

/**
 * Turns JSON-RPC frames into [WsEvent]s. A reply (a frame with an id) becomes [WsEvent.RpcResult] or
 * [WsEvent.RpcError]; a request from the gateway becomes [WsEvent.ServerRequest]; a notification is
 * looked up by its method name in [events].
 */
object WsEventParser {
    /** Builders of pushed events, by the notification's method name. */
    val events: MutableMap<String, (Map<String, Any?>) -> WsEvent> = linkedMapOf(
        WsMethods.GATEWAY_READY to { p -> WsEvent.GatewayReady(payloadOf(p)) },
        WsMethods.SESSION_INFO to { p -> WsEvent.SessionInfo(sessionIdOf(p), payloadOf(p)) },
        WsMethods.CHANGE to { p -> payloadOf(p).let { d -> WsEvent.ChangeEvent(d["kind"] as? String ?: p["kind"] as? String, sessionIdOf(p), d) } },
        WsMethods.CONNECTION_UPDATE to { p -> WsEvent.ConnectionUpdate(payloadOf(p)) },
        WsMethods.CONNECTION_REQUEST to { p -> WsEvent.ConnectionRequest(payloadOf(p)) },
        WsMethods.MESSAGE_COMPLETE to { p -> WsEvent.MessageComplete(sessionIdOf(p), payloadOf(p)) },
        WsMethods.MESSAGE_START to { p -> WsEvent.MessageStart(sessionIdOf(p), payloadOf(p)) },
        WsMethods.MESSAGE_TOKEN to { p -> WsEvent.MessageToken(sessionIdOf(p), payloadOf(p)["token"] as? String ?: "") },
        WsMethods.MESSAGE_DONE to { p -> WsEvent.MessageDone(sessionIdOf(p), payloadOf(p)) },
        WsMethods.THINKING_DELTA to { p -> WsEvent.ThinkingDelta(sessionIdOf(p), payloadOf(p)["token"] as? String ?: "") },
        WsMethods.REASONING_DELTA to { p -> WsEvent.ReasoningDelta(sessionIdOf(p), payloadOf(p)["token"] as? String ?: "") },
        WsMethods.TOOL_START to { p -> WsEvent.ToolStart(sessionIdOf(p), payloadOf(p)) },
        WsMethods.TOOL_COMPLETE to { p -> WsEvent.ToolComplete(sessionIdOf(p), payloadOf(p)) },
        WsMethods.SERVER_REQUEST_CANCELLED to { p -> payloadOf(p).let { d -> WsEvent.ServerRequestCancelled(d["id"] as? String ?: "", d["method"] as? String, sessionIdOf(p)) } },
        WsMethods.TRANSCRIPT_RESYNC to { p -> WsEvent.TranscriptResyncRequired(sessionIdOf(p) ?: "") },
        WsMethods.CLARIFY_REQUEST to { p -> payloadOf(p).let { d ->
            @Suppress("UNCHECKED_CAST")
            val questions = (d["questions"] as? List<*>).orEmpty().mapIndexedNotNull { i, q ->
                val m = q as? Map<String, Any?> ?: return@mapIndexedNotNull null
                WsEvent.ClarifyQuestion(m["qid"] as? String ?: "q$i", m["question"] as? String ?: return@mapIndexedNotNull null,
                    (m["choices"] as? List<*>)?.filterIsInstance<String>().orEmpty(), m["multi_select"] as? Boolean ?: false)
            }
            WsEvent.ClarifyRequest(questions.firstOrNull()?.question ?: d["question"] as? String,
                questions.firstOrNull()?.choices ?: (d["choices"] as? List<*>)?.filterIsInstance<String>(),
                d["clarify_id"] as? String ?: d["request_id"] as? String, sessionIdOf(p), questions.firstOrNull()?.qid,
                questions.firstOrNull()?.multiSelect ?: (d["multi_select"] as? Boolean ?: false), questions, null, emptyMap())
        } },
    )

    fun parse(response: JsonRpcResponse, raw: String): WsEvent {
        val id = response.id
        val method = response.method
        if (id != null && method == null) {
            val error = response.error
            return if (error != null) WsEvent.RpcError(id, error) else WsEvent.RpcResult(id, response.result)
        }
        if (method == null) return WsEvent.Unknown(raw)
        @Suppress("UNCHECKED_CAST")
        val params = (response.params?.toAny() as? Map<String, Any?>) ?: emptyMap()
        if (id != null) return WsEvent.ServerRequest(id, method, params)
        return fromMap(method, params).let { if (it is WsEvent.Unknown) WsEvent.Unknown(raw) else it }
    }

    /** The event's own fields: its `payload` object when it has one, otherwise the params themselves. */
    @Suppress("UNCHECKED_CAST")
    private fun payloadOf(params: Map<String, Any?>): Map<String, Any?> =
        params["payload"] as? Map<String, Any?> ?: params

    private fun sessionIdOf(params: Map<String, Any?>): String? =
        params["session_id"] as? String ?: (params["payload"] as? Map<*, *>)?.get("session_id") as? String
}

/**
 * The event for a notification given as plain values. A blank [method] takes the name from the
 * map's own `method` (or `type`) entry and the params from its `params` entry, as replayed events
 * carry them.
 */
internal fun fromMap(method: String, map: Map<String, Any?>): WsEvent {
    val name = method.ifBlank { map["method"] as? String ?: map["type"] as? String ?: "" }
    @Suppress("UNCHECKED_CAST")
    val params = if (method.isBlank()) (map["params"] as? Map<String, Any?> ?: map) else map
    val builder = WsEventParser.events[name] ?: return WsEvent.Unknown(map.toJsonElement().toString())
    return builder(params)
}
