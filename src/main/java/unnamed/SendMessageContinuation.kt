/*
 * Runs one chat-message send as a suspend function object over a coroutine scope. Attachments are
 * prepared first, then the message is saved through the repository after a session check, then
 * each prepared file is uploaded, and finally the prompt goes out as either a busy-mode send or a
 * normal prompt. Two local flags, sending and persisted, choose between entering the sending state
 * and running inside the session. They also decide whether a failure reverts the stored message or
 * resets the send state. Each exit path, including early returns and exceptions, passes through
 * the finally block that removes the prepared temp files.
 */
package unnamed

import android.util.Log
import com.m57.hermescontrol.data.model.Attachment
import com.m57.hermescontrol.data.model.BusySendMode
import com.m57.hermescontrol.data.ws.toAny
import com.m57.hermescontrol.ui.chat.ChatMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonElement

/**
 * Sends a chat message: prepares and uploads its attachments, persists the message
 * and then dispatches the prompt. Temporary attachment files are always deleted.
 */
class SendMessageContinuation(
    private val initialSendingFlag: Boolean,
    private val attachments: List<Attachment>,
    private val viewModel: SessionMessagesViewModel,
    private val onSuccess: ChatMessageState,
    private val onError: ChatMessageState?,
    private val allowRetry: Boolean,
    private val session: PendingSend,
    private val message: ChatMessage,
    private val keepHistory: Boolean,
    private val timeoutMs: Long,
    private val text: String,
    private val queueWhenBusy: Boolean,
    private val busyMode: BusySendMode
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val sessionId = session.sessionId
        val refTexts = ArrayList<String>()
        val preparedFiles = ArrayList<PreparedAttachment>()
        // Both flags start from initialSendingFlag and are set together only by dispatchSend, so
        // in this code they always hold the same value.
        var sending = initialSendingFlag
        var persisted = initialSendingFlag

        // Runs the block for the session, entering the sending state on first use.
        // A null result means the send was dropped; the message is reverted if it was persisted.
        suspend fun <T> dispatchSend(block: suspend () -> T?): T? {
            val result = if (!sending) {
                viewModel.runWithSendingState(session, onSuccess, onError, allowRetry, block)
            } else {
                viewModel.runInSession(session, block)
            }
            if (result == null) {
                if (persisted) {
                    viewModel.messageStore.updateMessage(ChatStateMapper(24), message.id)
                    // The messages are refreshed right after the store update, so the reverted
                    // message shows up in the list.
                    viewModel.refreshMessages()
                }
                return null
            }
            // After the first non-null result, later calls skip runWithSendingState, and later
            // failures take the persisted branches.
            sending = true
            persisted = true
            return result
        }

        try {
            // Step 1: prepare attachments
            for (attachment in attachments) {
                // The loop stops at the first attachment that is not ready, so later attachments
                // are never prepared; files collected so far are still cleaned up in finally.
                when (val result = viewModel.prepareAttachment(attachment)) {
                    is AttachmentReady -> preparedFiles.add(result.prepared)
                    AttachmentFallback -> {
                        if (!persisted) {
                            viewModel.resetSendState(onSuccess, onError, allowRetry)
                        }
                        // With the message already persisted or no onError state, the fallback is
                        // handled directly; otherwise it is reported through an
                        // AttachmentIssueTask of kind 0, while unavailable attachments use kind 1.
                        if (persisted || onError == null) {
                            viewModel.handleAttachmentFallback(attachment, attachments, message, keepHistory, timeoutMs)
                            return
                        }
                        viewModel.runInSession(session, AttachmentIssueTask(viewModel, message, attachment, 0))
                        return
                    }
                    AttachmentUnavailable -> {
                        if (!persisted) {
                            viewModel.resetSendState(onSuccess, onError, allowRetry)
                        }
                        if (persisted || onError == null) {
                            viewModel.failMessage(message.id, "Attachment unavailable: " + attachment.name, timeoutMs)
                            return
                        }
                        viewModel.runInSession(session, AttachmentIssueTask(viewModel, message, attachment, 1))
                        return
                    }
                }
            }

            // Step 2: persist the outgoing message
            if (viewModel.runInSession(session, SessionTask(23)) == true) {
                // This branch is reached only when the session task returns exactly true; false or
                // null goes to the else branch, which saves nothing.
                try {
                    viewModel.chatRepository.saveOutgoing(message, sessionId)
                } catch (e: Exception) {
                    // Cancellation is rethrown so that it is not logged and treated as a save
                    // failure; the upload catch below does the same.
                    if (e is CancellationException) throw e
                    Log.e("ChatViewModel", "Failed to persist outgoing message", e)
                    if (persisted) {
                        viewModel.messageStore.updateMessage(ChatStateMapper(25), message.id)
                    } else {
                        viewModel.resetSendState(onSuccess, onError, allowRetry)
                    }
                    if (viewModel.isActiveSession(session)) {
                        // For the active session, the UI drops the message and puts its text and
                        // attachments back into the input so the user can resend it; isBusy is set
                        // from keepHistory.
                        viewModel.mutableUiState.update { state ->
                            state.copy(
                                messages = state.messages.filter { it.id != message.id },
                                isBusy = keepHistory,
                                errorMessage = "Failed to save message",
                                pendingAttachments = state.pendingAttachments + attachments,
                                inputText = message.content
                            )
                        }
                    }
                    return
                }
            } else {
                if (!persisted) {
                    viewModel.resetSendState(onSuccess, onError, allowRetry)
                }
                return
            }

            // Step 3: upload attachments; files contribute reference texts to the prompt
            for (prepared in preparedFiles) {
                val attachment = prepared.attachment
                val file = prepared.contentFile
                try {
                    // The content file is read as text inside the try block, so a read error fails
                    // the message with the same upload error.
                    val content = file.readText()
                    if (attachment.isImage) {
                        val call = dispatchSend(UploadAttachmentTask(viewModel, session, attachment, content, 0))
                            ?: return
                        // The response may arrive as a JsonElement; converting it with toAny lets
                        // the map lookup below work for both forms.
                        var response: Any? = call.await()
                        if (response is JsonElement) {
                            response = response.toAny()
                        }
                        val attached = (response as? Map<*, *>)?.get("attached")
                        // The image counts as accepted only when "attached" is the Boolean true; a
                        // missing, false or non-Boolean value throws into the catch, which fails
                        // the message.
                        if ((attached as? Boolean) != true) {
                            throw IllegalStateException("Image attachment was not accepted")
                        }
                    } else {
                        val call = dispatchSend(UploadAttachmentTask(viewModel, session, attachment, content, 1))
                            ?: return
                        var response: Any? = call.await()
                        if (response is JsonElement) {
                            response = response.toAny()
                        }
                        val refText = (response as? Map<*, *>)?.get("ref_text") as? String
                        // A file needs a non-blank "ref_text" string, and that text is later
                        // placed ahead of the user text in the prompt.
                        if (refText == null || refText.isBlank()) {
                            throw IllegalStateException("File attachment was not accepted")
                        }
                        refTexts.add(refText)
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Log.e("ChatViewModel", "Failed to upload attachment " + attachment.name, e)
                    viewModel.failMessage(message.id, "Upload failed: " + attachment.name, timeoutMs)
                    return
                }
            }

            // Step 4: build the prompt from the reference texts and the user text
            var prompt = text
            if (refTexts.isNotEmpty()) {
                // For example, refTexts ["A","B"] with text "hi" gives "A\nB\n\nhi", and with
                // blank text gives "A\nB"; when there are no refTexts, the prompt is the text
                // unchanged.
                prompt = refTexts.joinToString("\n") + (if (!prompt.isBlank()) "\n\n" + prompt else "")
            }

            if (viewModel.isActiveSession(session)) {
                SessionRegistry.remember(session.serverId, sessionId)
            }
            viewModel.clearInput()

            // The busy path needs keepHistory, no attachments and no queueing; GUIDE sends kind 0
            // and every other mode sends kind 1, and the result is not checked.
            if (keepHistory && attachments.isEmpty() && !queueWhenBusy) {
                if (busyMode == BusySendMode.GUIDE) {
                    dispatchSend(BusySendTask(viewModel, session, prompt, message, timeoutMs, 0))
                } else {
                    dispatchSend(BusySendTask(viewModel, session, prompt, message, timeoutMs, 1))
                }
                return
            }

            // prepareSession runs only when the prompt is not queued behind a busy session.
            if (!queueWhenBusy) {
                viewModel.prepareSession(sessionId)
            }
            dispatchSend(SendPromptTask(viewModel, session, prompt, queueWhenBusy, message, timeoutMs))
        } finally {
            // Only tempFile is deleted here, not contentFile, and this happens on every exit,
            // including uploads that are still unfinished when an error occurs.
            for (prepared in preparedFiles) {
                prepared.tempFile.delete()
            }
        }
    }
}
