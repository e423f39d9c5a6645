package unnamed

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.Serializable

/** Params of `prompt.submit`: the session, the prompt text, and whether it is queued behind a busy turn. */
@Serializable(with = PromptSubmitParamsSerializer::class)
class PromptSubmitParams(
    @JvmField val sessionId: String,
    @JvmField val text: String,
    @JvmField val queued: Boolean? = null,
) {
    /** Used by the serializer; [mask] marks the elements read (session_id and text are required). */
    constructor(mask: Int, queued: Boolean?, sessionId: String?, text: String?) : this(
        sessionId ?: throw MissingFieldException("session_id", SERIAL_NAME),
        text ?: throw MissingFieldException("text", SERIAL_NAME),
        queued.takeIf { mask and 4 != 0 },
    )

    private companion object {
        const val SERIAL_NAME = "com.m57.hermescontrol.data.ws.contract.PromptSubmitParams"
    }
}
