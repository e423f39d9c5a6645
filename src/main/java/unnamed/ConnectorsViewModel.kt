// Written for the connectors job: the account connectors screen's view model.
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.ws.SocketManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/** Holds the account's [ConnectorRepository] on the app's socket, loaded when created. */
class ConnectorsViewModel(
    socket: SocketManager = ProfileConnector.socket!!.invoke(),
    scope: ContextWindow? = runCatching { AppHolder.current() }.getOrNull(),
) : ViewModel() {
    @JvmField val repository = ConnectorRepository(socket, viewModelScope, scope)
    val state: StateFlow<AccountConnectorsState> = repository.state

    init {
        repository.refresh()
        // Another connection (profile or gateway) gets its own connectors.
        viewModelScope.launch {
            combine(AppHolder.activeProfileId, AppHolder.snapshotFlow) { _, _ -> runCatching { AppHolder.current() }.getOrNull() }
                .distinctUntilChanged()
                .collect { if (it != repository.state.value.scope) repository.switchContext(it) }
        }
    }

    /** Runs [task] in this view model's scope. */
    fun launchTask(task: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(block = task)
}
