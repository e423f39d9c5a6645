/*
 * Tracks one connection operation at a time as an OperationState of snapshot, pending action and
 * error, published through readonlyState. Incoming snapshots pass through applySnapshot, directly
 * or via onSnapshotReceived, and are filtered by scope, sequence number and a capped set of
 * settled operation ids. User actions first claim the current snapshot with consumeOperation,
 * which records a pending action under the lock, and then send a request through the gateway in
 * executeAndRecord. The generation counter, raised by reset, lets executeAndRecord and
 * onSnapshotReceived discard results of older work. In session mode setSessionId must be called
 * before any action, because currentScope requires a session id.
 */
package unnamed

import com.m57.hermescontrol.data.model.ConnectionOperationSnapshot
import com.m57.hermescontrol.data.model.ConnectorError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.CancellationException

internal class SnapshotStore(
    private val gateway: Transport,
    private val accountMode: Boolean,
) {
    /**
     * Stays null until setSessionId receives a non-blank value; reset sets it back to null.
     */
    private var sessionId: String? = null
    private var generation: Long = 0
    private val stateFlow = MutableStateFlow(OperationState())
    val readonlyState = stateFlow.asStateFlow()

    /**
     * Insertion-ordered, so first() is always the oldest id, which markCompleted evicts.
     */
    private val completedOpIds = LinkedHashSet<String>()
    private companion object {
        const val MAX_COMPLETED_IDS = 32
    }

    private fun currentScope(): ScopeKey {
        return if (accountMode) ScopeKey.account() else {
            // Throws IllegalStateException in session mode when no session id has been set.
            val sid = checkNotNull(sessionId)
            ScopeKey("session", sid)
        }
    }

    @Synchronized
    fun applySnapshot(
        snapshot: ConnectionOperationSnapshot,
        fromTerminal: Boolean,
    ): Boolean {
        // account+account と session+session のみ適用
        val scopeMatches = if (accountMode) {
            snapshot.accountOwned
        } else {
            !snapshot.accountOwned && !sessionId.isNullOrBlank() && snapshot.sessionId == sessionId
        }
        if (!scopeMatches) return false

        // A settled operation is ignored even if a snapshot with a higher seq arrives later.
        if (snapshot.opId in completedOpIds) return false

        val st = stateFlow.value.snapshot
        // Same operation: only a strictly newer seq is taken, e.g. stored seq 5 rejects 5 and
        // accepts 6.
        if (st != null && st.opId == snapshot.opId && snapshot.seq <= st.seq) return false
        // A different operation replaces the stored one only when fromTerminal is true.
        if (st != null && st.opId != snapshot.opId && !fromTerminal) return false

        val pending = stateFlow.value.pending
        // The pending action survives only while the snapshot has not moved past it, e.g. pending
        // seq 3 is kept for snapshot seq 3 but dropped for seq 4; this is how pending ends after
        // acknowledge and target responses.
        val keepPending = pending != null && pending.opId == snapshot.opId && snapshot.seq <= pending.seq
        val newPending = if (keepPending) pending else null
        stateFlow.value = OperationState(snapshot, newPending)

        // markCompleted also resets the state, so a settled snapshot is recorded as completed
        // rather than kept visible.
        if (snapshot.settled) {
            markCompleted(snapshot.opId)
        }
        return true
    }

    @Synchronized
    fun consumeOperation(expected: PendingAction): ConnectionOperationSnapshot? {
        val snapshot = stateFlow.value.snapshot ?: return null
        if (!accountMode && sessionId.isNullOrBlank()) return null
        val eq = snapshot.opId == expected.opId && snapshot.seq == expected.seq
        if (!eq) return null
        if (stateFlow.value.pending != null) return null
        stateFlow.value = stateFlow.value.copy(pending = expected, error = null)
        return snapshot
    }

    @Synchronized
    fun setSessionId(sessionId: String) {
        if (sessionId.isBlank()) return
        this.sessionId = sessionId
    }

    suspend fun acknowledgeOperation() {
        val st = stateFlow.value.snapshot
        // If the snapshot changes after this read, the opId and seq check under the lock returns
        // null and nothing is sent; with no snapshot at all, consumeOperation returns null before
        // comparing.
        val snapshot = consumeOperation(OpKey(st?.seq ?: -1, st?.opId ?: "")) ?: return
        executeAndRecord(
            ExecuteRequest(
                ScopedOperation(
                    scope = currentScope(),
                    opId = snapshot.opId,
                    action = OperationAction(1, null),
                    null,
                )
            ),
            endPending = false,
            skipIfCompleted = false,
        )
    }

    /**
     * The state is updated afterwards only if neither the generation nor the pending action
     * changed while the request was in flight, so results after reset or after a newer action are
     * dropped.
     */
    private suspend fun executeAndRecord(request: OperationRequest, endPending: Boolean, skipIfCompleted: Boolean) {
        val pendingAtStart = stateFlow.value.pending
        val reqGeneration = generation
        val error: Exception? = try {
            gateway.send(request)
            null
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not recorded as an operation error.
            throw e
        } catch (e: Exception) {
            e
        }

        if (error == null) {
            if (endPending && generation == reqGeneration && stateFlow.value.pending == pendingAtStart) {
                stateFlow.value = stateFlow.value.copy(pending = null)
            }
            return
        }

        // Error code 4004 marks the pending operation as completed instead of reporting an error
        val isSkipped = skipIfCompleted && error is ApiException && error.code == 4004
        if (isSkipped) {
            synchronized(this) {
                if (generation == reqGeneration && stateFlow.value.pending == pendingAtStart) {
                    pendingAtStart?.opId?.let(::markCompleted)
                }
            }
            return
        }
        // Any other failure clears pending and stores an error, naming not_owner or
        // unsupported_runtime when the mapped ApiException code matches.
        synchronized(this) {
            if (generation == reqGeneration && stateFlow.value.pending == pendingAtStart) {
                val current = stateFlow.value
                stateFlow.value = current.copy(
                    pending = null,
                    error = when (error) {
                        is ApiException -> when (ConnectorErrorMapper.mapApiError(error.code, error.detail)) {
                            is ConnectorError.NotOwner -> OperationError("not_owner", false)
                            is ConnectorError.UnsupportedRuntime -> OperationError("unsupported_runtime", false)
                            else -> OperationError()
                        }
                        else -> OperationError()
                    },
                )
            }
        }
    }

    private fun markCompleted(opId: String) {
        completedOpIds.add(opId)
        // E.g. adding a 33rd id removes the oldest one, keeping the set at 32.
        while (completedOpIds.size > MAX_COMPLETED_IDS) {
            completedOpIds.remove(completedOpIds.first())
        }
        stateFlow.value = OperationState()
    }

    @Synchronized
    fun onSnapshotReceived(snapshot: ConnectionOperationSnapshot?, key: SnapshotKey) {
        // Results fetched before the last reset are ignored.
        if (key.generation != generation) return
        val st = stateFlow.value.snapshot
        val isCurrentOp = st?.opId == key.opId && st?.seq == key.seq
        if (snapshot == null) {
            // A null snapshot clears the state only when the key matches the stored operation and
            // seq.
            if (isCurrentOp) stateFlow.value = OperationState()
            return
        }
        // With no stored snapshot, st?.opId is null and differs from snapshot.opId, so the
        // snapshot is dropped here.
        if (!isCurrentOp && st?.opId != snapshot.opId) return
        applySnapshot(snapshot, fromTerminal = isCurrentOp)
    }

    suspend fun respondToTarget(targetName: String, rawValues: Map<String, String?>, approved: Boolean) {
        val snapshot = stateFlow.value.snapshot ?: return
        // An unknown target name sends nothing.
        val target = snapshot.targets.find { it.name == targetName } ?: return
        val values = if (approved) {
            // Only values for the target's required env names are forwarded; a rejection sends
            // none, and an empty map is sent as null.
            val allowed = target.requiredEnv.map { it.name }.toSet()
            rawValues.filterKeys { it in allowed }
        } else {
            emptyMap()
        }
        val observed = consumeOperation(
            TargetDecision(
                snapshot.opId,
                targetName,
                approved,
                snapshot.seq,
            )
        )
        if (observed != null) {
            val response = TargetResponse(
                name = targetName,
                values = values.takeIf { it.isNotEmpty() },
                intent = if (approved) "approved" else "skipped",
            )
            executeAndRecord(
                ExecuteRequest(
                    ScopedOperation(
                        scope = currentScope(),
                        opId = observed.opId,
                        action = OperationAction(2, listOf(response)),
                        null,
                    )
                ),
                endPending = false,
                skipIfCompleted = false,
            )
        }
    }

    suspend fun cancelOperation(opId: String) {
        val st = stateFlow.value.snapshot ?: return
        if (st.opId != opId) return
        val snapshot = consumeOperation(CancelKey(st.seq, st.opId)) ?: return
        // Success clears pending here, and the 4004 case marks the operation completed.
        executeAndRecord(
            CancelRequest(ConnectorsOperationStatusParams(currentScope(), snapshot.opId, null)),
            endPending = true,
            skipIfCompleted = true,
        )
    }

    // Starts a new generation so that results of requests still in flight are ignored
    @Synchronized
    fun reset() {
        generation += 1
        // Session mode needs setSessionId again before the next action.
        sessionId = null
        completedOpIds.clear()
        stateFlow.value = OperationState()
    }
}
