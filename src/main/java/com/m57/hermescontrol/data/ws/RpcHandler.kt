package com.m57.hermescontrol.data.ws

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import unnamed.ApiException
import unnamed.RpcMethod

/**
 * Builds JSON-RPC requests and waits for their replies: params are encoded by the method's
 * serializer, each request gets an id in [registry], and a request without a reply in time fails.
 */
class RpcHandler(
    @JvmField val scope: CoroutineScope,
    @JvmField val json: Json,
    @JvmField val registry: RpcCallRegistry,
    /** Puts a frame on the socket (or its queue); the request id is given for requests. */
    @JvmField val sender: (String, String?) -> Boolean,
) {
    /** The params object of [method] for [params]: a serializable value, a map of plain values, or none. */
    @Suppress("UNCHECKED_CAST")
    fun buildParams(method: RpcMethod, params: Any?): Map<String, JsonElement> {
        if (params == null) return emptyMap()
        val serializer = method.paramsSerializer
        val element = if (serializer != null) {
            json.encodeToJsonElement(serializer as KSerializer<Any?>, params)
        } else {
            params.toJsonElement()
        }
        return element as? JsonObject ?: emptyMap()
    }

    fun buildRequest(name: String, params: Map<String, JsonElement>, id: String = java.util.UUID.randomUUID().toString()): JsonRpcRequest =
        JsonRpcRequest(id = id, method = name, params = JsonObject(params))

    /**
     * Sends a request of [name] and returns its pending result; it fails with an [ApiException]
     * after [timeoutMs] without reply.
     */
    fun startRequest(name: String, params: Map<String, JsonElement>, timeoutMs: Long, silent: Boolean): Deferred<JsonElement?> {
        val result = CompletableDeferred<JsonElement?>()
        val id = registry.register(name, silent, result)
        result.invokeOnCompletion { registry.pendingRequests.remove(id) }
        registry.pendingRequests[id]?.timeoutJob = scope.launch {
            delay(timeoutMs)
            registry.pendingRequests.remove(id)
            result.completeExceptionally(ApiException("Request timed out: $name", 2))
        }
        val frame = json.encodeToString(JsonRpcRequest.serializer(), buildRequest(name, params, id))
        sender(frame, id)
        return result
    }

    /** The result of [method] from [deferred], decoded by its result serializer when it has one. */
    suspend fun await(method: RpcMethod, deferred: Deferred<JsonElement?>): Any? {
        val element = deferred.await()
        val serializer = method.resultSerializer ?: return element
        return json.decodeFromJsonElement(serializer, element ?: JsonNull)
    }

    /** Fails every request still waiting. */
    fun failPending(error: Throwable) = registry.failAll(error)
}
