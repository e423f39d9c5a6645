// Written for the connectors job: the connect operation's requests, and the state that
// SnapshotStore keeps for the operation being shown.
package unnamed

import com.m57.hermescontrol.data.model.ConnectionOperationSnapshot
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Who an operation belongs to, as SnapshotStore names it: the account, or one session. */
typealias ScopeKey = ConnectorOwner

/** Sends an operation request to the gateway; a gateway error is thrown (an [ApiException]). */
fun interface Transport {
    suspend fun send(request: OperationRequest)
}

/** The operation shown ([snapshot], its last state), the action sent for it and not yet answered, and the last action's error. */
data class OperationState(
    val snapshot: ConnectionOperationSnapshot? = null,
    val pending: PendingAction? = null,
    val error: OperationError? = null,
)

/** An action sent against snapshot [seq] of operation [opId]. */
sealed class PendingAction {
    abstract val opId: String
    abstract val seq: Long
}

/** The operation acknowledged. */
data class OpKey(override val seq: Long, override val opId: String) : PendingAction()

/** A target of the operation approved (with its values) or skipped. */
data class TargetDecision(override val opId: String, val targetName: String, val approved: Boolean, override val seq: Long) : PendingAction()

/** The operation cancelled. */
data class CancelKey(override val seq: Long, override val opId: String) : PendingAction()

/** Which snapshot a status request was sent for: the store's generation then and the snapshot shown. */
data class SnapshotKey(val generation: Long, val opId: String?, val seq: Long?)

/** Why the last action failed: [code] ("not_owner", "unsupported_runtime", or "failed"); [retryable] when trying again may help. */
data class OperationError(val code: String = "failed", val retryable: Boolean = true)

/** An operation request to send. */
sealed class OperationRequest

/** An action on an operation (`connectors.operation.execute`). */
data class ExecuteRequest(val operation: ScopedOperation) : OperationRequest()

/** An operation cancelled (`connectors.operation.cancel`). */
data class CancelRequest(val params: ConnectorsOperationStatusParams) : OperationRequest()

/** Action [action] on operation [opId] of [scope]. */
@Serializable
data class ScopedOperation(
    @SerialName("owner") val scope: ScopeKey,
    @SerialName("op_id") val opId: String,
    val action: OperationAction,
    val profile: String? = null,
)

/** The action: [kind] 1 acknowledges the operation, 2 answers its targets with [responses]. */
@Serializable
data class OperationAction(val kind: Int, val responses: List<TargetResponse>? = null)

/** A target's answer: [intent] "approved" (with its [values]) or "skipped". */
@Serializable
data class TargetResponse(val name: String, val values: Map<String, String?>? = null, val intent: String)
