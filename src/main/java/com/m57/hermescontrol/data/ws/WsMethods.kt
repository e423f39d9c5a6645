/*
 * Holds the method strings of the socket's JSON-RPC frames as constants; WsEventParser keys its
 * event builders by the pushed names, so a notification whose method matches none of them becomes
 * WsEvent.Unknown.
 */
package com.m57.hermescontrol.data.ws

/** Method names of the socket's JSON-RPC traffic: notifications the gateway pushes, and requests. */
object WsMethods {
    // Pushed by the gateway (notifications).
    const val GATEWAY_READY = "gateway.ready"
    const val SESSION_INFO = "session.info"
    /**
     * Parsed into WsEvent.ChangeEvent, which SocketManager also forwards to the app-wide bus.
     */
    const val CHANGE = "change"
    const val CONNECTION_UPDATE = "connection.update"
    const val CONNECTION_REQUEST = "connection.request"
    const val MESSAGE_COMPLETE = "message.complete"
    const val MESSAGE_START = "message.start"
    const val MESSAGE_TOKEN = "message.token"
    const val MESSAGE_DONE = "message.done"
    /**
     * Its builder reads the payload's "token", giving an empty string when it is missing.
     */
    const val THINKING_DELTA = "thinking.delta"
    const val REASONING_DELTA = "reasoning.delta"
    const val TOOL_START = "tool.start"
    const val TOOL_COMPLETE = "tool.complete"
    /**
     * The withdrawn request's id comes from the payload, empty when absent.
     */
    const val SERVER_REQUEST_CANCELLED = "server_request.cancelled"
    /**
     * The session id falls back to an empty string when neither params nor payload carry one.
     */
    const val TRANSCRIPT_RESYNC = "transcript.resync_required"
    const val CLARIFY_REQUEST = "clarify.request"

    // Sent by the app (requests).
    const val GATEWAY_PING = "gateway.ping"
    const val CLIENT_CAPABILITIES = "client.capabilities"
    const val SESSION_EVENTS = "session.events"
    const val SESSION_CREATE = "session.create"
    const val SESSION_RESUME = "session.resume"
    const val PROMPT_SUBMIT = "prompt.submit"
    const val SESSION_INTERRUPT = "session.interrupt"
    const val SESSION_STEER = "session.steer"
    const val SESSION_REDIRECT = "session.redirect"
    const val SESSION_BRANCH = "session.branch"
    const val SESSION_BRANCH_WHOLE = "session.branch_whole"
    const val COMMANDS_CATALOG = "commands.catalog"
    const val COMMAND_DISPATCH = "command.dispatch"
    const val SLASH_EXEC = "slash.exec"
    const val PROCESS_STOP = "process.stop"
    const val APPROVAL_RESPOND = "approval.respond"
    /**
     * Answers a ClarifyRequest.
     */
    const val CLARIFY_RESPOND = "clarify.respond"
}
