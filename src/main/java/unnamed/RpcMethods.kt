package unnamed

import com.m57.hermescontrol.data.ws.WsMethods

/** The gateway's JSON-RPC methods that the socket layer calls. */
object RpcMethods {
    @JvmField val GATEWAY_PING = RpcMethod(WsMethods.GATEWAY_PING)

    /** Announces what the app can answer (server requests), sent when the gateway is ready. */
    @JvmField val CLIENT_CAPABILITIES = RpcMethod(WsMethods.CLIENT_CAPABILITIES, ClientCapabilitiesParams.serializer())

    /** Events of a session after a seq, used to replay what was missed while disconnected. */
    @JvmField val SESSION_EVENTS = RpcMethod(WsMethods.SESSION_EVENTS, EventReplayRequest.serializer(), EventReplayResponse.serializer())

    /** Starts a session; the result carries its `session_id`. */
    @JvmField val SESSION_CREATE = RpcMethod(WsMethods.SESSION_CREATE)

    /** Reopens an existing session. */
    @JvmField val SESSION_RESUME = RpcMethod(WsMethods.SESSION_RESUME)

    /** Sends a prompt to a session; the reply streams in as message events. */
    @JvmField val PROMPT_SUBMIT = RpcMethod(WsMethods.PROMPT_SUBMIT, PromptSubmitParamsSerializer.INSTANCE)

    /** Stops the agent's current turn in a session. */
    @JvmField val SESSION_INTERRUPT = RpcMethod(WsMethods.SESSION_INTERRUPT)

    /** Adds a prompt as guidance to the turn running in a session (busy-send mode GUIDE). */
    @JvmField val SESSION_STEER = RpcMethod(WsMethods.SESSION_STEER, PromptSubmitParamsSerializer.INSTANCE)

    /** Stops the turn running in a session and answers the prompt instead (busy-send mode CORRECT). */
    @JvmField val SESSION_REDIRECT = RpcMethod(WsMethods.SESSION_REDIRECT, PromptSubmitParamsSerializer.INSTANCE)

    /** Branches a session into a new one ([SessionBranchParams]); the result names the new `session_id`. */
    @JvmField val SESSION_BRANCH = RpcMethod(WsMethods.SESSION_BRANCH, SessionBranchParamsSerializer)

    /** Branches the whole session; a gateway without it answers -32601 and `session.branch` is used. */
    @JvmField val SESSION_BRANCH_WHOLE = RpcMethod(WsMethods.SESSION_BRANCH_WHOLE, SessionBranchParamsSerializer)

    /** The slash commands the gateway knows (a [CommandCatalog]). */
    @JvmField val COMMANDS_CATALOG = RpcMethod(WsMethods.COMMANDS_CATALOG, null, CommandCatalog.serializer())

    /** Runs a slash command line (without its '/') in a session; command.dispatch is the fallback. */
    @JvmField val SLASH_EXECUTE = RpcMethod(WsMethods.SLASH_EXEC)

    /** Stops the gateway's background processes ([ProcessStopParams]); the result says how many. */
    @JvmField val STOP_BACKGROUND_PROCESSES = RpcMethod(WsMethods.PROCESS_STOP, ProcessStopParams.INSTANCE.serializer(), ProcessStopResult.serializer())

    /** Runs a slash command: its name, argument text and session. */
    @JvmField val COMMAND_DISPATCH = RpcMethod(WsMethods.COMMAND_DISPATCH)

    /** Answers a tool approval request (once / session / always / deny). */
    @JvmField val APPROVAL_RESPOND = RpcMethod(WsMethods.APPROVAL_RESPOND, ApprovalRespondParamsSerializer)

    /** Answers a clarifying question of the agent. */
    @JvmField val CLARIFY_RESPOND = RpcMethod(WsMethods.CLARIFY_RESPOND)

    /** Stores keys of a profile's data (the bot roster's meta, the group rooms): `data`, `profile`. */
    @JvmField val PROFILE_DATA_SET = RpcMethod("profile.data.set", ProfileDataParams.serializer())

    /** Writes a profile's config keys (the group chat's sync snapshot), as PROFILE_DATA_SET takes them. */
    @JvmField val UPDATE_PROFILE_CONFIG = RpcMethod("profile.config.update", ProfileDataParams.serializer())

    /** The gateway's stored sessions (with the runtime session each one runs as). */
    @JvmField val sessionList = RpcMethod("session.list")
}
