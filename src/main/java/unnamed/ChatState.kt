package unnamed

import com.m57.hermescontrol.ui.chat.ChatMessage

/**
 * What the chat screen shows of one session: its id (null until the gateway opened it), the
 * messages in order, whether a reply is on its way ([isSending]) and the last error.
 */
data class ChatState(
    val sessionId: String? = null,
    val messages: List<ChatMessage> = emptyList(),
    val isSending: Boolean = false,
    val errorMessage: String? = null,
)
