package unnamed

import com.m57.hermescontrol.data.model.Attachment
import com.m57.hermescontrol.data.ws.WsEvent
import com.m57.hermescontrol.ui.chat.ChatMessage

/**
 * What the chat screen shows of one session: its id (null until the gateway opened it), the
 * messages in order, whether a reply is on its way ([isSending]) and the last error; the gateway's
 * slash commands, and the tool approval and clarifying question waiting for an answer.
 */
data class ChatState(
    val sessionId: String? = null,
    val messages: List<ChatMessage> = emptyList(),
    val isSending: Boolean = false,
    val errorMessage: String? = null,
    val commandCatalog: CommandCatalog = CommandCatalog(),
    val approval: WsEvent.ApprovalRequest? = null,
    val clarify: WsEvent.ClarifyRequest? = null,
    /** Attachments picked for the next message. */
    val pendingAttachments: List<Attachment> = emptyList(),
)
