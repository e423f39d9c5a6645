package unnamed

import com.m57.hermescontrol.data.model.AuxiliaryTask
import com.m57.hermescontrol.data.model.CredentialPoolAddRequest
import com.m57.hermescontrol.data.model.HookCreateRequest
import com.m57.hermescontrol.data.model.ModelAssignmentRequest
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The auxiliary tasks as last read, a reset under way, and the last message about them. */
data class AuxTaskUiState(
    val tasks: List<AuxiliaryTask> = emptyList(),
    val resetting: Boolean = false,
    val message: String? = null,
)

/** The auxiliary tasks as they are read from the gateway, for [AuxTaskManager] to collect. */
class AuxTaskSource {
    @JvmField val taskUpdates = AuxTaskUpdates()
}

class AuxTaskUpdates {
    @JvmField val flow = MutableSharedFlow<List<AuxiliaryTask>>(replay = 1, extraBufferCapacity = 8)
}

/**
 * The auxiliary tasks' models: collects the tasks read into [source] into [uiState]
 * ([AuxTaskResetCoroutine] kind 0), and puts every task back on auto ([resetAll], kind 1), reading
 * them again through [refresh] once that has worked.
 */
class AuxTaskManager(private val scope: CoroutineScope, private val reload: () -> Unit) {
    @JvmField val uiState = MutableStateFlow(AuxTaskUiState())
    @JvmField val source = AuxTaskSource()

    init {
        @Suppress("UNCHECKED_CAST")
        scope.launch(block = AuxTaskResetCoroutine(this, null, 0) as suspend CoroutineScope.() -> Unit)
    }

    fun refresh() = reload()

    fun resetAll(): Job {
        @Suppress("UNCHECKED_CAST")
        return scope.launch(block = AuxTaskResetCoroutine(this, null, 1) as suspend CoroutineScope.() -> Unit)
    }
}

/** Collects values into its [target]; kind 11 takes auxiliary tasks into an [AuxTaskManager]'s state. */
class StateCollector(private val target: Any?, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            11 -> {
                @Suppress("UNCHECKED_CAST")
                val tasks = value as List<AuxiliaryTask>
                (target as AuxTaskManager).uiState.update { it.copy(tasks = tasks) }
            }
            else -> error("StateCollector kind $kind")
        }
    }
}

/**
 * An API call run as a block (on the IO dispatcher by its callers): kind 15 adds the pool credential
 * [captured], 16 creates the hook [captured], 22 puts every auxiliary task on auto.
 */
class ApiCallBlock(
    @JvmField val captured: Any?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
    @JvmField val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        15 -> ApiClient.call { addCredential(captured as CredentialPoolAddRequest) }
        16 -> ApiClient.call { createHook(captured as HookCreateRequest) }
        22 -> ApiClient.call { setModelAssignment(ModelAssignmentRequest("auxiliary", "auto", "")) }
        else -> error("ApiCallBlock kind $kind")
    }
}
