/*
 * Tracks which chat session the screen shows and decides whether incoming work still belongs to
 * it. State lives in chatState plus the sessionStamp, lastEpoch and activeGeneration fields, which
 * the matching methods compare against stamps, tickets, epochs and owners. startLoad switches the
 * current session, and parkQueuedPrompts parks that session's queued prompts and records a read
 * time.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class SessionMessagesViewModel(
    val dispatcher: CoroutineDispatcher,
    val repository: SessionRepository,
    val attachmentStore: AttachmentStore,
    val commandRouter: CommandRouter,
    val messageStore: MessageStore,
    val attachmentUploader: AttachmentUploader,
    val messageDispatcher: MessageDispatcher,
    val modelSelector: ModelSelector,
    val actionCounter: ActionCounter
) : BaseViewModel() {

    val chatState = MutableStateFlow(ChatState())

    var sessionStamp: Long = 0L
    var lastEpoch: Long = 0L
    var activeGeneration: Long = 0L
    var sessionId: String? = null
    var junitPresent: Boolean? = null
    var changed: Boolean = false
    var loadJob: Job? = null

    fun parkQueuedPrompts() {
        // Without a sessionId nothing is parked and no read time is saved.
        val id = sessionId ?: return
        val current = chatState.value.currentSessionId
        if (current != null) {
            val store = messageStore
            val s = currentScopeKey()
            // The queue is read, mapped and saved while holding the store's monitor.
            synchronized(store) {
                store.saveQueue(
                    store.queue.map {
                        // Only QUEUED prompts of the current session and scope become PARKED; all
                        // other entries stay unchanged.
                        if (it.scopeKey == s && it.sessionId == current && it.status == PromptStatus.QUEUED)
                            it.copy(status = PromptStatus.PARKED)
                        else it
                    }
                )
            }
            updatePendingState()
        }
        // This runs even when currentSessionId is null.
        viewModelScope.launch(dispatcher) {
            repository.cacheSessionMeta(SessionMeta(sessionId = id, lastReadAt = System.currentTimeMillis()))
        }
    }

    fun matchesEntry(stamp: Long, ticket: Long, owner: String?): Boolean {
        return ticket == activeGeneration && matchesOwner(stamp, owner)
    }

    fun isCurrentSession(target: String?): Boolean {
        // A null target counts as current; otherwise either stored id may match.
        if (target == null) {
            return true
        }
        return target == sessionId || target == chatState.value.currentSessionId
    }

    fun matchesOwner(stamp: Long, owner: String?): Boolean {
        return stamp == sessionStamp && owner == chatState.value.currentSessionId
    }

    // An update is stale unless it belongs to the current stamp and session and carries a new epoch.
    fun isStale(update: SessionUpdate): Boolean {
        if (update.stamp == sessionStamp) {
            val owner = update.sessionId
            if (owner == null || owner == chatState.value.currentSessionId) {
                val epoch = update.epoch
                // With lastEpoch 5, epochs 0 and 5 pass while 6 is stale.
                if (epoch == 0L || epoch == lastEpoch) {
                    return false
                }
            }
        }
        return true
    }

    fun hasJUnit(): Boolean {
        if (junitPresent == null) {
            junitPresent = try {
                // A missing class gives false, and either answer is cached in junitPresent.
                Class.forName("org.junit.Test")
                true
            } catch (e: ClassNotFoundException) {
                false
            }
        }
        return junitPresent == true
    }

    fun startLoad(stamp: Long, sessionId: String?): Job {
        // The previous load is cancelled, and the new job is kept so the next call can cancel it.
        loadJob?.cancel(null)
        val next = viewModelScope.launch {
            chatState.value = chatState.value.copy(
                currentSessionId = sessionId,
                isInteractionLocked = attachmentUploader.hasPendingUploads(stamp) || messageDispatcher.hasPendingJobs(stamp)
            )
        }
        loadJob = next
        return next
    }
}
