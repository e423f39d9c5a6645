package com.m57.hermescontrol.ui.chat

import com.m57.hermescontrol.data.model.Attachment
import java.util.UUID

/** Who wrote a chat message. */
enum class MessageRole { USER, ASSISTANT, SYSTEM, TOOL }

/** The state of a tool call shown in the chat. */
enum class ToolStatus { RUNNING, COMPLETED, FAILED }

/**
 * One message of the chat list: a prompt of the user or a reply of the agent, which grows while it
 * streams ([isStreaming]); [tokenCount] and [tps] (tokens per second) feed the message footer.
 */
data class ChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val role: MessageRole,
    val content: String = "",
    val timestamp: Long = System.currentTimeMillis(),
    val attachments: List<Attachment>? = null,
    val tokenCount: Int? = null,
    val tps: Double? = null,
    val isStreaming: Boolean = false,
    val toolName: String? = null,
    val toolStatus: ToolStatus? = null,
)
