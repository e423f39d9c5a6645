package unnamed

import com.m57.hermescontrol.data.model.Attachment
import com.m57.hermescontrol.data.ws.WsEvent
import com.m57.hermescontrol.ui.chat.ChatMessage

/**
 * What the chat screen shows of one session: its id (null until the gateway opened it), the
 * messages in order, whether a reply is on its way ([isSending]) and the last error; the gateway's
 * slash commands, and the tool approval and clarifying question waiting for an answer; the sudo
 * password, secret and vault prompts waiting for a typed answer.
 */
data class ChatState(
    val sessionId: String? = null,
    val messages: List<ChatMessage> = emptyList(),
    val isSending: Boolean = false,
    val errorMessage: String? = null,
    val commandCatalog: CommandCatalog = CommandCatalog(),
    val approval: WsEvent.ApprovalRequest? = null,
    val clarify: WsEvent.ClarifyRequest? = null,
    val sudoPrompt: SudoPrompt? = null,
    val secretPrompt: SecretPrompt? = null,
    val vaultUnlockPrompt: VaultUnlockPrompt? = null,
    val vaultSaveLoginPrompt: VaultSaveLoginPrompt? = null,
    val vaultCodePrompt: VaultCodePrompt? = null,
    /** The agent's thinking and reasoning streamed for the turn now running (cleared when a turn starts). */
    val thinkingText: String = "",
    /** Prompts held in the app until the turn ends (busy-send mode QUEUE), by message id. */
    val queuedIds: Set<String> = emptySet(),
    /** The open session's prompts left in the outbox, not sent (see ChatViewModel.sendQueuedNow). */
    val unsent: List<OutboxItem> = emptyList(),
    /** Attachments picked for the next message. */
    val pendingAttachments: List<Attachment> = emptyList(),
    /** The session's model ("provider/model") switched to from the model picker; null while none was. */
    val currentSessionModel: String? = null,
)
