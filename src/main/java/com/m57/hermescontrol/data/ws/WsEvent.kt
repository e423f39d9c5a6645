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

    /** The agent asks for a sudo password. */
    data class SudoRequest(val sessionId: String?, val data: Map<String, Any?>) : WsEvent()

    /** The agent asks for a secret: its [prompt] and the variable [envVar] it fills. */
    data class SecretRequest(val sessionId: String?, val prompt: String?, val envVar: String?) : WsEvent()

    /** The agent asks to unlock the vault, to save a login, or for a one-time code. */
    data class VaultUnlockRequest(val data: Map<String, Any?>) : WsEvent()
    data class VaultSaveLoginRequest(val data: Map<String, Any?>) : WsEvent()
    data class VaultCodeRequest(val data: Map<String, Any?>) : WsEvent()

    /** The agent began a reply in session [sessionId]. */
    data class MessageStart(val sessionId: String?, val data: Map<String, Any?>) : WsEvent()

    /** A piece ([token]) of the reply streaming in session [sessionId]. */
    data class MessageToken(val sessionId: String?, val token: String) : WsEvent()

    /** The reply streaming in session [sessionId] ended ([data]: e.g. `status` "interrupted"). */
    data class MessageDone(val sessionId: String?, val data: Map<String, Any?>) : WsEvent()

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

    /** The gateway withdrew a [ServerRequest]. */
    data class ServerRequestCancelled(val id: String) : WsEvent()

    /** Missed events could not be replayed; the session's transcript must be reloaded. */
    data class TranscriptResyncRequired(val sessionId: String) : WsEvent()

    /** The successful reply to a request. */
    data class RpcResult(val id: String, val result: JsonElement?) : WsEvent()

    /** The error reply to a request. */
    data class RpcError(val id: String, val error: JsonRpcError) : WsEvent()

    /** A frame that is not understood, kept as its raw text. */
    data class Unknown(val raw: String) : WsEvent()
}
