/*
 * Applies session results to the view model's shared `_state` and `_config` flows: compression
 * responses, voice transcripts, message edits, message counts, attachment encoding and text
 * relays. Async work captures `streamGeneration`, load tokens, the current session id and
 * `editingMessageDbId`, and results are applied only while those still match.
 * `applyCompressResponse` either merges the repaired message list locally or clears it and
 * restarts the response. Either way it then posts feedback, resumes the session and applies any
 * returned session info. Attachments are base64-encoded into temp files in the cache directory,
 * with a 10 MiB limit on raw input.
 */
package unnamed

import android.net.Uri
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.Attachment
import com.m57.hermescontrol.data.model.SessionCompressResponse
import com.m57.hermescontrol.data.ws.toAny
import com.m57.hermescontrol.data.ws.toJsonElement
import java.io.File
import java.util.Base64
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement

class SessionMessagesViewModel(savedStateHandle: SavedStateHandle) : BaseViewModel() {

    // ── Session lifecycle ───────────────────────────────────────────────

    internal fun resetLoading() {
        // Foreground resume only; no state is cleared here.
        resumeSession(background = false)
    }

    private fun markInitialized() {
        // The outer check skips the update when already initialized. The inner check repeats it
        // because `update` may rerun its lambda on contention. `sessionUsage` is copied from
        // `_state` at that moment.
        if (!_config.value.initialized) {
            _config.update { State ->
                if (State.initialized) State
                else State.copy(initialized = true, sessionUsage = _state.value.sessionUsage)
            }
        }
    }

    /**
     * Serves as the message id for edits and the stream id in `isCurrentStream` and
     * `deliverVoiceTranscript`. When set, it is also preferred over the current session id as the
     * compression target.
     */
    private var editingMessageDbId: String? = null

    // ── Compression ─────────────────────────────────────────────────────

    private suspend fun applyCompressResponse(rawJson: JsonElement) {
        // A decode failure is logged and becomes null, so no messages are replaced and the summary
        // falls back to the fixed text.
        val decoded: SessionCompressResponse? = try {
            Stores.MSG_JSON.decodeFromJsonElement(SessionCompressResponse.serializer(), rawJson.toJsonElement())
        } catch (e: Exception) {
            Log.e("ChatViewModel", "Failed to decode session.compress response", e)
            null
        }
        val targetSessionId = editingMessageDbId ?: _state.value.currentSessionId
        val replacementMessages = decoded?.messages
        var hasUnanchorableReplacement = false
        if (decoded != null && replacementMessages != null && targetSessionId != null) {
            // If `requireMessageIds` is set, one id-less replacement is enough to skip the local
            // merge for the whole response.
            if (requireMessageIds && replacementMessages.any { it.id == null }) {
                // Replacements without ids cannot be merged locally; the session is reloaded below.
                hasUnanchorableReplacement = true
            } else {
                // Repair runs on the compute dispatcher. Its result is then written to state and
                // synced for the target session.
                val repaired = withContext(computeDispatcher) {
                    repairCompressedContinuity(targetSessionId, decoded)
                }
                _state.update { st -> st.copy(messages = repaired) }
                syncSessionMessages(repaired, targetSessionId)
            }
        }

        val summary = decoded?.summary
        // Keeps only the non-blank parts, in order. For example, headline "A", token_line " " and
        // note "B" give "A\nB". If none remain, it falls back to `decoded.message`, then to
        // "Context compressed.".
        val summarizedText = listOfNotNull(summary?.headline, summary?.token_line, summary?.note)
            .filter { it.isNotBlank() }
            .takeIf { it.isNotEmpty() }
            ?.joinToString("\n")
            ?: decoded?.message
            ?: "Context compressed."

        // Reload path: the session is interrupted on the io dispatcher before messages are cleared
        // and a response is restarted under the current `streamGeneration`.
        if (hasUnanchorableReplacement && targetSessionId != null) {
            withContext(ioDispatcher) {
                interruptSession(targetSessionId, allowBackground = true)
            }
            _state.update { stateValue ->
                stateValue.copy(messages = emptyList())
            }
            startResponseForSession(streamGeneration, targetSessionId)
        }

        // These three steps run on every path, including a failed decode.
        addLocalFeedback(summarizedText)
        resumeSession(background = false)
        launchTitleUpdate()
        decoded?.info?.let { info ->
            val rawState = info.toAny() as? Map<*, *>
            val sessionState = rawState?.let { source ->
                val filtered = LinkedHashMap<String, Any?>()
                for ((key, value) in source) {
                    if (key is String) filtered[key] = value
                }
                filtered
            }
            applySessionState(sessionState)
        }
        // Set even when decoding failed.
        hasFetchedSettingsOnce = true
    }


    // ── Session behavior state ──────────────────────────────────────────

    private var hasFetchedSettingsOnce = false

    /**
     * Compared by `isCurrentLoad` and `isCurrentStream` to detect stale async results.
     */
    private var streamGeneration = 0L

    /**
     * Concurrent map keyed by session id; registering again replaces the earlier record.
     */
    private val sessionMap = ConcurrentHashMap<String, SessionRecord>()

    private fun deliverVoiceTranscript(
        transcript: String,
        sessionId: String?,
        streamId: String?,
        server: ServerConfig?
    ) {
        // `||` short-circuits, so `sendTranscript` is only called when the session, stream id and
        // active server all still match. Any mismatch, or a false return, keeps the transcript in
        // the input with an error.
        val contextChanged = _state.value.currentSessionId != sessionId || editingMessageDbId != streamId
        val sameServer = AppHolder.getActiveServer() == server
        if (contextChanged || !sameServer || !sendTranscript(transcript)) {
            _state.update {
                it.copy(
                    error = "Voice note not sent \u2014 transcript kept in the input field",
                    inputText = transcript
                )
            }
        }
    }

    fun submitMessageEdit(text: String) {
        // Blank text or no edit target does nothing. `isSending` is set before the background edit
        // starts.
        if (text.isBlank()) return
        val messageId = editingMessageDbId ?: return
        val sessionId = _state.value.currentSessionId
        _state.update { it.copy(isSending = true) }
        viewModelScope.launch(ioDispatcher) {
            editMessage(sessionId, messageId, text)
        }
    }

    private suspend fun countMessages(sessionId: String, snapshotRevision: Long, snapshotGeneration: Long): Int {
        // A count already in the session list wins. Otherwise only the first 100 sessions from
        // offset 0 are searched, so a session outside that page falls through.
        val local = _state.value.sessions.firstOrNull { it.id == sessionId }?.message_count
        if (local != null) return local
        val response = withContext(ioDispatcher) { ApiClient.fetchSessions(100, 0) }
        if (response is RpcSuccess) {
            val remote = response.value.sessions.orEmpty()
                .firstOrNull { it.id == sessionId }
                ?.message_count
            remote?.let {
                // The write-back is skipped if the snapshot is stale, but the remote count is
                // still returned.
                _state.update { st ->
                    if (!matchesEntry(
                            snapshotRevision,
                            snapshotGeneration,
                            sessionId
                        )
                    ) return@update st
                    st.copy(
                        sessions = st.sessions.map { s ->
                            if (s.id == sessionId) s.copy(message_count = it) else s
                        }
                    )
                }
                return it
            }
        }
        // Last resort: the loaded message count while the snapshot is current, otherwise 0.
        return if (matchesEntry(snapshotRevision, snapshotGeneration, sessionId))
            _state.value.messages.size
        else
            0
    }

    /**
     * A null profile id is composed as an empty string.
     */
    private fun sessionStorageKey(sessionId: String): String =
        SessionKeys.compose(AppHolder.getServerKey(), AppHolder.getProfileId() ?: "", sessionId)

    fun registerPendingRequest(sessionId: String, text: String, requestId: Long, label: String? = null) {
        sessionMap[sessionId] = SessionRecord(requestId, 0L, label, null)
        trackPendingText(sessionId, text)
    }

    /**
     * All four must match. A newer generation, message load, list refresh or session switch makes
     * the result stale.
     */
    private fun isCurrentLoad(sessionId: String?, generation: Long, loadToken: Long, listToken: Long): Boolean =
        generation == streamGeneration && loadToken == messageLoadToken && listToken == sessionListToken &&
            _state.value.currentSessionId == sessionId

    /**
     * Same idea for streams, with the scope key and stream id in place of the load tokens.
     */
    private fun isCurrentStream(key: StreamKey): Boolean =
        key.generation == streamGeneration && key.scopeKey == currentScopeKey() &&
            key.sessionId == _state.value.currentSessionId && key.streamId == editingMessageDbId

    private fun prepareAttachment(attachment: Attachment): AttachmentResult {
        var outputFile: File? = null
        return try {
            val resolver = context.contentResolver
            val fileUri = Uri.parse(attachment.uri)

            // Every failure path below deletes this file before returning.
            outputFile = File.createTempFile("chat-attachment-", ".b64", context.cacheDir)
            val input = resolver.openInputStream(fileUri) ?: run {
                outputFile.delete()
                return AttachmentResult.Failed
            }
            // The limit applies to raw input bytes, not encoded output. 10 × 1024 × 1024 =
            // 10485760 bytes passes, while one byte more returns TOO_LARGE. Each `use` block
            // closes its stream on the way out, and the partial file is then deleted.
            val readLimit = input.use { source ->
                outputFile.outputStream().buffered().use { output ->
                    Base64.getEncoder().wrap(output).use { encoded ->
                        val buffer = ByteArray(8192)
                        var totalBytes: Long = 0
                        while (true) {
                            val read = source.read(buffer)
                            if (read == -1) break
                            totalBytes += read.toLong()
                            if (totalBytes > 10L * 1024L * 1024L) {
                                // Stop encoding once the 10 MiB limit is exceeded.
                                return@use AttachmentBase64Reader.ReadLimit.TOO_LARGE
                            }
                            encoded.write(buffer, 0, read)
                        }
                        AttachmentBase64Reader.ReadLimit.WITHIN_LIMIT
                    }
                }
            }
            if (readLimit == AttachmentBase64Reader.ReadLimit.TOO_LARGE) {
                outputFile.delete()
                return AttachmentResult.TooLarge
            }

            AttachmentResult.Ready(PreparedAttachment(attachment, outputFile))
        } catch (t: Exception) {
            outputFile?.delete()
            // Cancellation is rethrown after cleanup so it is not logged or reported as a failed
            // attachment.
            if (t is CancellationException) throw t
            Log.e("ChatViewModel", "Failed to prepare attachment: ${t.message}", t)
            AttachmentResult.Failed
        }
    }

    private suspend fun relayText(text: String?) {
        // Null or blank text is never relayed.
        if (text != null && !text.isBlank()) {
            TextRelay.send(TextRelay.defaultTarget(), text, 1500L)
        }
    }

    companion object {
        private fun currentScopeKey(): String =
            listOf(
                AppHolder.getServerKey(),
                AppHolder.getActiveProfile() ?: "default",
                AppHolder.activeRemoteSessions.value ?: "default"
            ).joinToString("\u001F")

        // Matches either the full name or, for "prefix/name" values, the part after the last slash.
        fun matchesName(fullName: String?, name: String?): Boolean =
            fullName != null && !fullName.isBlank() && name != null && !name.isBlank() &&
                (fullName.equals(name, ignoreCase = true) ||
                    fullName.contains('/') && fullName.substringAfterLast('/').equals(name, ignoreCase = true))
    }
}
