package com.m57.hermescontrol.data.ws

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import unnamed.ApiException

/**
 * The requests sent on the socket that wait for a reply, by id. A reply completes its call with
 * the result or with an [ApiException] made from the JSON-RPC error.
 */
class RpcCallRegistry(@JvmField val json: Json) {
    @JvmField val lock = Any()

    /** Ids whose reply is to be dropped unread. */
    @JvmField val ignoredResponseIds = HashSet<String>()

    @JvmField val pendingRequests = ConcurrentHashMap<String, PendingCall>()

    @JvmField var onRpcResult: (String) -> Unit = {}
    @JvmField var onRpcError: (String) -> Unit = {}
    @JvmField var onParseError: (Exception) -> Unit = {}

    /** Stops the timeout of a call whose reply came. */
    @JvmField val clearTimeout: (String) -> Unit = { id -> pendingRequests[id]?.timeoutJob?.cancel() }

    /** A call waiting for its reply; [silent] errors complete the call without being published. */
    class PendingCall(
        @JvmField val method: String,
        @JvmField val silent: Boolean,
        @JvmField val result: CompletableDeferred<JsonElement?>,
    ) {
        @JvmField @Volatile var timeoutJob: Job? = null
    }

    /** Registers a call of [method] and returns its new id. */
    fun register(method: String, silent: Boolean, result: CompletableDeferred<JsonElement?>): String {
        val id = UUID.randomUUID().toString()
        pendingRequests[id] = PendingCall(method, silent, result)
        return id
    }

    /** Completes and forgets the call [id] with [result], or with [error] when it is set. */
    fun completeRequest(id: String, result: JsonElement?, error: JsonRpcError?) {
        val call = pendingRequests.remove(id) ?: return
        call.timeoutJob?.cancel()
        if (error != null) {
            call.result.completeExceptionally(ApiException(error.code, error.message, error.data))
        } else {
            call.result.complete(result)
        }
    }

    /** Fails every waiting call with [error]. */
    fun failAll(error: Throwable) {
        for (id in pendingRequests.keys.toList()) {
            val call = pendingRequests.remove(id) ?: continue
            call.timeoutJob?.cancel()
            call.result.completeExceptionally(error)
        }
    }
}
