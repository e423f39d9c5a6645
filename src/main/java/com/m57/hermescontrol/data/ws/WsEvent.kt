package com.m57.hermescontrol.data.ws

import kotlinx.serialization.json.JsonElement

/**
 * What the gateway's socket delivers to the rest of the app: replies to the app's requests and the
 * events the gateway pushes. [WsEventParser] builds them from JSON-RPC frames.
 */
sealed class WsEvent {
    /** The gateway accepted the socket; [data] carries e.g. `replay_epoch` and `credential_warning`. */
    data class GatewayReady(val data: Map<String, Any?>?) : WsEvent()

    /** Facts about a session (model, title ...), possibly with a `credential_warning`. */
    data class SessionInfo(val sessionId: String?, val data: Map<String, Any?>?) : WsEvent()

    /** Something stored on the gateway changed (`kind` names what); lists refresh on it. */
    data class ChangeEvent(val kind: String?, val sessionId: String?, val data: Map<String, Any?>) : WsEvent()

    /** The state of a connection the gateway holds to another machine changed. */
    data class ConnectionUpdate(val data: Map<String, Any?>) : WsEvent()

    /** The gateway asks the phone to accept a connection from another machine. */
    data class ConnectionRequest(val data: Map<String, Any?>) : WsEvent()

    /** A turn of the agent ended; [messageCategory] is derived from the session id. */
    data class MessageComplete(
        val sessionId: String?,
        val data: Map<String, Any?>,
        val messageCategory: Any? = null,
    ) : WsEvent()

    /** The agent began a reply in session [sessionId]. */
    data class MessageStart(val sessionId: String?, val data: Map<String, Any?>) : WsEvent()

    /** A piece ([token]) of the reply streaming in session [sessionId]. */
    data class MessageToken(val sessionId: String?, val token: String) : WsEvent()

    /** The reply streaming in session [sessionId] ended ([data]: e.g. `status` "interrupted"). */
    data class MessageDone(val sessionId: String?, val data: Map<String, Any?>) : WsEvent()

    /** A piece ([token]) of the agent's thinking while it works on a reply in session [sessionId]. */
    data class ThinkingDelta(val sessionId: String?, val token: String) : WsEvent()

    /** A piece ([token]) of the model's reasoning while it works on a reply in session [sessionId]. */
    data class ReasoningDelta(val sessionId: String?, val token: String) : WsEvent()

    /** The agent started a tool ([data]: `tool_id`, `name`). */
    data class ToolStart(val sessionId: String?, val data: Map<String, Any?>) : WsEvent()

    /** A tool ended ([data]: `tool_id`, and `error` when it failed). */
    data class ToolComplete(val sessionId: String?, val data: Map<String, Any?>) : WsEvent()

    /** A request from the gateway to the app (approval, clarify ...); [replayed] when re-sent on reconnect. */
    data class ServerRequest(
        val id: String,
        val method: String,
        val params: Map<String, Any?>,
        val replayed: Boolean = false,
    ) : WsEvent()

    /** The agent asks to run a tool ([command]); answered with `approval.respond` and one of [choices]. */
    data class ApprovalRequest(
        val command: String?,
        val description: String?,
        val patternKeys: List<String>?,
        val sessionId: String?,
        val requestId: String?,
        val choices: List<String>?,
        val allowPermanent: Boolean?,
        val smartDenied: Boolean?,
        val id: String,
    ) : WsEvent()

    /** One question of a [ClarifyRequest], with its [qid] and the [choices] offered. */
    data class ClarifyQuestion(val qid: String, val question: String, val choices: List<String>, val multiSelect: Boolean) : WsEvent()

    /** The agent asks a clarifying question; answered with `clarify.respond`. */
    data class ClarifyRequest(
        val question: String?,
        val choices: List<String>?,
        val clarifyId: String?,
        val sessionId: String?,
        val qid: String?,
        val multiSelect: Boolean,
        val questions: List<ClarifyQuestion>,
        val id: String?,
        val answers: Map<String, String>,
    ) : WsEvent()

    /** The gateway withdrew a [ServerRequest] ([method], of session [sessionId] when it says). */
    data class ServerRequestCancelled(val id: String, val method: String? = null, val sessionId: String? = null) : WsEvent()

    /** The agent needs the sudo password; [id] is the gateway's request, answered on the socket. */
    data class SudoRequest(val requestId: String?, val sessionId: String?, val id: String?) : WsEvent() {
        val serverRequestId: String? get() = id
    }

    /** A [SudoRequest] ran out or was withdrawn. */
    data class SudoExpire(val requestId: String?, val sessionId: String?, val id: String?) : WsEvent()

    /** The agent needs a secret, the value of [envVar], asking with [prompt]. */
    data class SecretRequest(val requestId: String?, val sessionId: String?, val envVar: String?, val prompt: String?, val id: String?) : WsEvent() {
        val serverRequestId: String? get() = id
    }

    /** A [SecretRequest] ran out or was withdrawn. */
    data class SecretExpire(val requestId: String?, val sessionId: String?, val id: String?) : WsEvent()

    /** The agent asks to unlock the vault [backend] ([displayName]). */
    data class VaultUnlockRequest(val requestId: String?, val sessionId: String?, val backend: String?, val displayName: String?, val id: String?) : WsEvent() {
        val serverRequestId: String? get() = id
    }

    /** A [VaultUnlockRequest] ran out or was withdrawn. */
    data class VaultUnlockExpire(val requestId: String?, val sessionId: String?, val id: String?) : WsEvent()

    /** The agent asks whether to save the login it used at [origin] ([site]) in the vault. */
    data class VaultSaveLoginRequest(val requestId: String?, val sessionId: String?, val origin: String?, val site: String?, val id: String?) : WsEvent() {
        val serverRequestId: String? get() = id
    }

    /** A [VaultSaveLoginRequest] ran out or was withdrawn. */
    data class VaultSaveLoginExpire(val requestId: String?, val sessionId: String?, val id: String?) : WsEvent()

    /** The agent needs a one-time code for [site] ([hint] says where it was sent). */
    data class VaultCodeRequest(val requestId: String?, val sessionId: String?, val site: String?, val hint: String?, val id: String?) : WsEvent() {
        val serverRequestId: String? get() = id
    }

    /** A [VaultCodeRequest] ran out or was withdrawn. */
    data class VaultCodeExpire(val requestId: String?, val sessionId: String?, val id: String?) : WsEvent()

    /** Missed events could not be replayed; the session's transcript must be reloaded. */
    data class TranscriptResyncRequired(val sessionId: String) : WsEvent()

    /** The successful reply to a request. */
    data class RpcResult(val id: String, val result: JsonElement?) : WsEvent()

    /** The error reply to a request. */
    data class RpcError(val id: String, val error: JsonRpcError) : WsEvent()

    /** A frame that is not understood, kept as its raw text. */
    data class Unknown(val raw: String) : WsEvent()
}
