/*
 * Every public operation launches in viewModelScope, calls the REST API through ApiClient.call and
 * folds the ApiSuccess or ApiFailure into the one state flow with copy. Actions that change the
 * gateway end in finish, which clears actionInFlight and writes a status message, and several then
 * join a fresh refresh, so their Job ends only after the panels are reloaded. Panels go through
 * ResponseStateUpdater with the index they hold in refresh's list, while plain reads use apply,
 * which drops failures. setActive runs a separate loop that re-reads the live figures.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.ActionResponse
import com.m57.hermescontrol.data.model.ActionStatusResponse
import com.m57.hermescontrol.data.model.BackupTriggerRequest
import com.m57.hermescontrol.data.model.CheckpointsResponse
import com.m57.hermescontrol.data.model.CredentialPoolProvider
import com.m57.hermescontrol.data.model.CuratorResponse
import com.m57.hermescontrol.data.model.DebugShareRequest
import com.m57.hermescontrol.data.model.DoctorResponse
import com.m57.hermescontrol.data.model.GatewayMigrationPlan
import com.m57.hermescontrol.data.model.HookDeleteRequest
import com.m57.hermescontrol.data.model.HookEntry
import com.m57.hermescontrol.data.model.HookResponse
import com.m57.hermescontrol.data.model.LogResponse
import com.m57.hermescontrol.data.model.PortalResponse
import com.m57.hermescontrol.data.model.StatusResponse
import com.m57.hermescontrol.data.model.SystemStatsResponse
import com.m57.hermescontrol.data.model.UpdateCheckResponse
import com.m57.hermescontrol.data.model.UpdateReceiptResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/** What the system screen shows: the gateway's status and figures, the ops results and the hook form. */
data class SystemUiState(
    val status: StatusResponse? = null,
    val stats: SystemStatsResponse? = null,
    val portal: PortalResponse? = null,
    val curator: CuratorResponse? = null,
    val credentialPool: List<CredentialPoolProvider> = emptyList(),
    val checkpoints: CheckpointsResponse? = null,
    val hook: HookResponse? = null,
    val version: UpdateCheckResponse? = null,
    val doctor: DoctorResponse? = null,
    val receipt: UpdateReceiptResponse? = null,
    val migrationPlan: GatewayMigrationPlan? = null,
    val actionStatus: ActionStatusResponse? = null,
    val debugShareUrl: String? = null,
    val actionInFlight: String? = null,
    val statusMessage: String? = null,
    val showHookForm: Boolean = false,
    val event: String = "",
    val command: String = "",
    val description: String = "",
    val timeoutText: String = "",
    val enabled: Boolean = true,
    val isCreatingHook: Boolean = false,
    val logs: LogResponse? = null,
    val logFile: String = "agent",
    val logLines: Int = 200,
    val logLevel: String? = null,
    val logComponent: String? = null,
)

/**
 * The system and operations view model: gateway status and live figures, the ops actions (doctor,
 * audits, backup, checkpoints, hooks, curator, debug share), the gateway's service commands and
 * migration, its update, and its logs, all through the REST API.
 */
class ControlViewModel : ViewModel(), ServiceController {
    /**
     * The single state the screen observes; every change goes through update with copy, so
     * concurrent jobs each change the latest value instead of overwriting one another.
     */
    val state = MutableStateFlow(SystemUiState())

    /**
     * The stats loop started by setActive(true), or null when inactive; kept so the next setActive
     * call can cancel it first.
     */
    private var polling: Job? = null

    /** Loads status and figures, then the panels; each panel keeps its last good value when its call fails. */
    fun refresh(): Job = viewModelScope.launch {
        // Status and figures start alongside the six panel calls but are awaited last, so the
        // panels are handled first even when status is slow.
        val status = async { ApiClient.call { getStatus() } }
        val stats = async { ApiClient.call { getSystemStats() } }
        val panels = listOf(
            async { ApiClient.call { getPortal() } },
            async { ApiClient.call { getCuratorStatus() } },
            async { ApiClient.call { getCredentialPool() } },
            async { ApiClient.call { getCheckpoints() } },
            async { ApiClient.call { getHooks() } },
            async { ApiClient.call { checkHermesUpdate(false) } },
        )
        // Each updater gets its deferred call and its index in this list, 0 for getPortal through
        // 5 for checkHermesUpdate; the other callers reuse these numbers (1 curator, 4 hooks, 5
        // update check). They run one after another, in list order.
        panels.forEachIndexed { index, call -> ResponseStateUpdater(call, this@ControlViewModel, index).update() }
        apply(status.await()) { s, it -> s.copy(status = it) }
        apply(stats.await()) { s, it -> s.copy(stats = it) }
    }

    /** Runs the doctor; its checks land in [SystemUiState.doctor]. */
    fun runDoctor(): Job = viewModelScope.launch {
        state.update { it.copy(actionInFlight = "doctor") }
        val call = async { ApiClient.call { runDoctor() } }
        // Index 6 is one past the six panel indices of refresh; the next line awaits the same
        // deferred again and gets its completed result.
        ResponseStateUpdater(call, this@ControlViewModel, 6).update()
        finish("doctor", call.await())
    }

    /** Runs one ops action by its route name ("security-audit", "config-migrate", "prompt-size", "dump", "checkpoints/prune"). */
    fun runAction(name: String): Job = viewModelScope.launch {
        state.update { it.copy(actionInFlight = name) }
        val result = ApiClient.call<ActionResponse> {
            // Only these seven names map to a route; any other name throws
            // IllegalArgumentException from inside the block handed to ApiClient.call.
            when (name) {
                "security-audit" -> runSecurityAudit()
                "config-migrate" -> migrateConfig()
                "prompt-size" -> measurePromptSize()
                "dump" -> dumpDiagnostics()
                "checkpoints/prune" -> pruneCheckpoints()
                "curator/run" -> runCurator()
                "update" -> runHermesUpdate()
                else -> throw IllegalArgumentException("Unknown action: $name")
            }
        }
        finish(name, result)
        // Only a successful start is followed and refreshed; on failure finish's message is all
        // the screen gets.
        if (result is ApiSuccess) {
            // A started action is followed until it ends, so its output shows in full.
            result.data.name?.let { followAction(it) }
            // followAction returns only once the action stops running or a poll fails, so this
            // refresh sees the action's effects; joining it makes the returned Job end after the
            // refresh.
            refresh().join()
        }
    }

    /** Starts a backup, quick or full, with an optional [label]. */
    fun backup(quick: Boolean, label: String?): Job = viewModelScope.launch {
        state.update { it.copy(actionInFlight = "backup") }
        // A blank or whitespace-only label is sent as null, so "  " means no label.
        val result = ApiClient.call { triggerBackup(BackupTriggerRequest(quick, label?.takeIf { it.isNotBlank() })) }
        finish("backup", result)
        if (result is ApiSuccess) refresh().join()
    }

    /** Uploads the archive [name] read by [open] to `api/ops/import-upload`; [force] replaces what the gateway holds. */
    fun importUpload(name: String, force: Boolean, open: () -> java.io.InputStream?): Job = viewModelScope.launch {
        state.update { it.copy(actionInFlight = "import") }
        // The stream is opened, read fully and closed on the I/O dispatcher; an exception or a
        // null stream gives null bytes.
        val bytes = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { runCatching { open()?.use { it.readBytes() } }.getOrNull() }
        // Null bytes skip the upload and are reported through finish like any API error.
        val result = if (bytes == null) ApiFailure(UnexpectedError("Could not read the picked file")) else ApiClient.call<ActionResponse> {
            // The multipart body holds a text part with force as "true" or "false" and a part
            // named "file" with the picked name and the raw bytes.
            uploadImport(force.toString().toRequestBody("text/plain".toMediaTypeOrNull()), MultipartBody.Part.createFormData("file", name, bytes.toRequestBody("application/octet-stream".toMediaTypeOrNull())))
        }
        finish("import", result)
        if (result is ApiSuccess) refresh().join()
    }

    /** The bytes of the backup [archive], or null with the error in the status message. */
    suspend fun downloadBackup(archive: String): ByteArray? =
        when (val result = ApiClient.call { downloadBackup(archive) }) {
            is ApiSuccess -> result.data.use { it.bytes() }
            is ApiFailure -> {
                // On failure the caller gets null and the error goes to statusMessage.
                state.update { it.copy(statusMessage = "Download failed: ${result.error.message}") }
                null
            }
        }

    /** Polls `api/actions/{name}/status` until the action has stopped running. */
    suspend fun followAction(name: String) {
        // Polls once per second, storing each successful status; a failed poll or running == false
        // ends the loop. An action that stops on the third poll costs three requests and two
        // one-second delays; the loop has no count limit of its own.
        while (true) {
            val result = ApiClient.call { getActionStatus(name, 200) }
            if (result !is ApiSuccess) return
            state.update { it.copy(actionStatus = result.data) }
            if (!result.data.running) return
            delay(1_000)
        }
    }

    /** Shares the last [lines] log lines; the link lands in [SystemUiState.debugShareUrl]. */
    fun shareDebugInfo(lines: Int): Job = viewModelScope.launch {
        when (val result = ApiClient.call { shareDebugInfo(DebugShareRequest(lines)) }) {
            is ApiSuccess -> state.update {
                // A successful call can still carry an error, which becomes the message; without
                // one statusMessage is set to null, clearing any earlier message.
                it.copy(debugShareUrl = result.data.url, statusMessage = result.data.error?.let { e -> "Debug share failed: $e" })
            }
            is ApiFailure -> state.update { it.copy(statusMessage = "Debug share failed: ${result.error.message}") }
        }
    }

    fun onHookFormChanged(event: String, command: String, description: String, timeoutText: String, enabled: Boolean) {
        state.update { it.copy(event = event, command = command, description = description, timeoutText = timeoutText, enabled = enabled) }
    }

    fun showHookForm(show: Boolean) = state.update { it.copy(showHookForm = show) }

    /** Creates the hook of the form through [SubmitAction] (its messages and timeout rule). */
    fun createHook(): Job = viewModelScope.launch {
        // The form is read before isCreatingHook is set, so SubmitAction gets the fields as typed;
        // a blank command stops here with a message and never sets isCreatingHook.
        val form = state.value
        if (form.command.isBlank()) return@launch state.update { it.copy(statusMessage = "Command is required") }
        state.update { it.copy(isCreatingHook = true) }
        // SubmitAction runs in this coroutine's scope with selector 1; the credential pool view
        // model passes 0 with its own form.
        SubmitAction(form, this@ControlViewModel, 1)(this)
    }

    /** Deletes [hook] (matched by event and command). */
    fun deleteHook(hook: HookEntry): Job = viewModelScope.launch {
        when (val result = ApiClient.call { deleteHook(HookDeleteRequest(hook.event, hook.command)) }) {
            is ApiSuccess -> {
                state.update { it.copy(statusMessage = "Hook deleted") }
                // Only a successful delete reloads the hooks panel; on failure the list stays as
                // it was.
                loadHooks()
            }
            is ApiFailure -> state.update { it.copy(statusMessage = "Failed to delete hook: ${result.error.message}") }
        }
    }

    internal suspend fun loadHooks() {
        // Index 4 is the hooks slot of refresh's panel list.
        val call = viewModelScope.async { ApiClient.call { getHooks() } }
        ResponseStateUpdater(call, this, 4).update()
    }

    /** Pauses or resumes the curator. */
    fun setCuratorPaused(paused: Boolean): Job = viewModelScope.launch {
        val result = ApiClient.call { setCuratorPaused(mapOf("paused" to paused)) }
        // The curator status is re-read with index 1 whether or not the pause call succeeded.
        finish("curator", result)
        val call = async { ApiClient.call { getCuratorStatus() } }
        ResponseStateUpdater(call, this@ControlViewModel, 1).update()
    }

    /** Checks for a gateway update; [force] skips the gateway's cached answer. */
    fun checkUpdate(force: Boolean): Job = viewModelScope.launch {
        // force comes from the caller here, while refresh always asks with false; index 5 is the
        // update-check slot.
        val call = async { ApiClient.call { checkHermesUpdate(force) } }
        ResponseStateUpdater(call, this@ControlViewModel, 5).update()
        (call.await() as? ApiFailure)?.let { f -> state.update { it.copy(statusMessage = "Update check failed: ${f.error.message}") } }
    }

    /** The receipt of the last update. */
    fun loadReceipt(): Job = viewModelScope.launch {
        // Through apply, a failed call keeps the previous receipt and shows no message.
        apply(ApiClient.call { getUpdateReceipt() }) { s, it -> s.copy(receipt = it) }
    }

    fun loadMigrationPlan(): Job = viewModelScope.launch {
        apply(ApiClient.call { getGatewayMigrationPlan() }) { s, it -> s.copy(migrationPlan = it) }
    }

    fun startMigration(): Job = viewModelScope.launch {
        // The message comes from the gateway's reply, or a default when it sends none; the plan is
        // re-read afterwards on success and failure alike.
        when (val result = ApiClient.call { startGatewayMigration() }) {
            is ApiSuccess -> state.update { it.copy(statusMessage = result.data.message ?: "Migration started") }
            is ApiFailure -> state.update { it.copy(statusMessage = "Migration failed: ${result.error.message}") }
        }
        loadMigrationPlan().join()
    }

    /** Loads the logs with the given filters; a blank level or component means all. */
    fun loadLogs(file: String, lines: Int, level: String?, component: String?): Job = viewModelScope.launch {
        // Blank filters become null, so level " " means all levels; they are stored before the
        // call, so the screen shows what was asked even when the call fails.
        val lvl = level?.takeIf { it.isNotBlank() }
        val comp = component?.takeIf { it.isNotBlank() }
        state.update { it.copy(logFile = file, logLines = lines, logLevel = lvl, logComponent = comp) }
        when (val result = ApiClient.call { getLogs(file, lines, lvl, comp) }) {
            is ApiSuccess -> state.update { it.copy(logs = result.data, statusMessage = null) }
            is ApiFailure -> state.update { it.copy(statusMessage = "Failed to load logs: ${result.error.message}") }
        }
    }

    /**
     * The message names the gateway: with name "restart", success reads "Gateway restart
     * requested" and failure "Failed to restart gateway: " plus the error. The panels are
     * refreshed either way.
     */
    override fun sendCommand(command: ServiceCommand, name: String) {
        viewModelScope.launch {
            state.update { it.copy(actionInFlight = name) }
            @Suppress("UNCHECKED_CAST")
            val call = command as suspend () -> Response<Unit>
            val result = ApiClient.call { call() }
            state.update {
                it.copy(
                    actionInFlight = null,
                    statusMessage = when (result) {
                        is ApiSuccess -> "Gateway $name requested"
                        is ApiFailure -> "Failed to $name gateway: ${result.error.message}"
                    },
                )
            }
            refresh().join()
        }
    }

    override fun setActive(active: Boolean) {
        // The old loop is cancelled first, so repeated setActive(true) calls leave one loop
        // running and setActive(false) leaves none.
        polling?.cancel()
        polling = if (!active) null else viewModelScope.launch {
            // While active, an active span of twelve seconds makes reads at about 0, 5 and 10
            // seconds; failed reads keep the last figures.
            while (isActive) {
                apply(ApiClient.call { getSystemStats() }) { s, it -> s.copy(stats = it) }
                delay(5_000)
            }
        }
    }

    /**
     * Applies change to the latest state only on success; a failure leaves state and status
     * message untouched.
     */
    private fun <T> apply(result: ApiResult<T>, change: (SystemUiState, T) -> SystemUiState) {
        if (result is ApiSuccess) state.update { change(it, result.data) }
    }

    /**
     * Uses the ActionResponse's message when it has one, else "<name> done"; a failure with name
     * "backup" reads "backup failed: " plus the error message.
     */
    private fun finish(name: String, result: ApiResult<*>) {
        state.update {
            it.copy(
                actionInFlight = null,
                statusMessage = when (result) {
                    is ApiSuccess -> (result.data as? ActionResponse)?.message ?: "$name done"
                    is ApiFailure -> "$name failed: ${result.error.message}"
                },
            )
        }
    }
}
