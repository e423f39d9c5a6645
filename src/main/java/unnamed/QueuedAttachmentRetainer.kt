/*
 * Keeps a queued chat message through the repository after copying the stored copy's attachments
 * to cache. It then releases the message from pendingIds and starts the next queued send, whether
 * retaining worked or not. send() makes only the repository call.
 */
package unnamed

import com.m57.hermescontrol.ui.chat.ChatMessage
import java.util.concurrent.CancellationException

internal class QueuedAttachmentRetainer(
    private val viewModel: SessionMessagesViewModel,
    private val message: ChatMessage,
    private val conversationId: String,
) {
    suspend fun send() {
        viewModel.repository.retainQueued(message, conversationId)
    }

    suspend fun retain() {
        try {
            // first throws if the message is no longer in the store, and that ends in a rejected
            // send.
            val current = viewModel.messageStore.snapshot().first { it.id == message.id }
            viewModel.copyAttachmentsToCache(current)
            viewModel.repository.retainQueued(message, conversationId)
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            viewModel.rejectSend(
                messageId = message.id,
                error = "Could not retain queued attachment",
                stamp = viewModel.sessionStamp,
            )
        } finally {
            viewModel.pendingIds.remove(message.id)
            viewModel.sendNextQueued()
        }
    }
}
