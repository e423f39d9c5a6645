package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.CreateCronJobRequest
import com.m57.hermescontrol.data.model.CronJob
import com.m57.hermescontrol.data.model.InstantiateBlueprintRequest
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The last job list loaded per connection ([ContextWindow.keyFor]), shown while a new load runs. */
class CronJobCache {
    private val lists = ConcurrentHashMap<String, List<CronJob>>()

    fun save(key: String, jobs: List<CronJob>) {
        lists[key] = jobs
    }

    fun get(key: String): List<CronJob>? = lists[key]
}

/**
 * The automations screen's state and actions: the gateway's cron jobs (loaded, paused, resumed,
 * run now, deleted) and new ones written from a blueprint or from scratch. Pause, resume and
 * delete show their outcome at once and go back to the previous list when the gateway refuses
 * ([onActionFailed]).
 */
class AutomationsViewModel(
    @JvmField val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    @JvmField val cache: CronJobCache = CronJobCache(),
) : ViewModel() {
    @JvmField val _state = MutableStateFlow(AutomationsUiState())
    val state: StateFlow<AutomationsUiState> = _state.asStateFlow()

    private var loadJob: Job? = null

    init {
        onProfileSwitch {
            _state.update { it.copy(isLoading = false, jobs = emptyList(), error = null, draft = null, isSaving = false) }
            load(false)
        }
    }

    private fun window(): ContextWindow? = runCatching { AppHolder.current() }.getOrNull()

    /** Loads the jobs; unless [force], the list last loaded for this connection shows meanwhile. */
    fun load(force: Boolean) {
        val window = window()
        val key = window?.keyFor("default")
        val cached = if (!force && key != null) cache.get(key) else null
        _state.update { it.copy(isLoading = true, error = null, jobs = cached ?: it.jobs) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val result = withContext(ioDispatcher) { ApiClient.call { getCronJobs() } }
            when (result) {
                is ApiSuccess -> {
                    if (key != null) cache.save(key, result.data)
                    _state.update { it.copy(isLoading = false, jobs = result.data) }
                }
                is ApiFailure -> _state.update { it.copy(isLoading = false, error = "Failed to load cron jobs: " + result.error.message) }
            }
        }
    }

    /** Loads the blueprints and delivery targets a new job is written from, and opens an empty draft. */
    fun startDraft() {
        _state.update { it.copy(draft = CronDraft(), error = null, message = null) }
        viewModelScope.launch {
            val blueprints = withContext(ioDispatcher) { ApiClient.call { getCronBlueprints() } }
            val targets = withContext(ioDispatcher) { ApiClient.call { getDeliveryTargets() } }
            _state.update {
                it.copy(
                    blueprints = (blueprints as? ApiSuccess)?.data?.blueprints ?: it.blueprints,
                    deliveryTargets = (targets as? ApiSuccess)?.data?.targets ?: it.deliveryTargets,
                    error = (blueprints as? ApiFailure ?: targets as? ApiFailure)?.let { f -> "Failed to load blueprints: " + f.error.message } ?: it.error,
                )
            }
        }
    }

    /** Picks a blueprint: its fields start at their defaults, the schedule at the blueprint's (else 09:00 daily). */
    fun pickBlueprint(key: String?) {
        val blueprint = _state.value.blueprints.firstOrNull { it.key == key }
        _state.update { s ->
            s.copy(
                draft = (s.draft ?: CronDraft()).copy(
                    blueprintKey = blueprint?.key,
                    values = blueprint?.fields?.associate { it.name to (it.default ?: "") }.orEmpty(),
                    schedule = blueprint?.schedule?.takeIf { it.isNotBlank() } ?: CronDraft.DEFAULT_SCHEDULE,
                ),
            )
        }
    }

    fun updateDraft(draft: CronDraft) {
        _state.update { it.copy(draft = draft) }
    }

    fun cancelDraft() {
        _state.update { it.copy(draft = null) }
    }

    /** Sends the draft: a blueprint instance or a plain job; the new job joins the list. */
    fun createFromDraft() {
        val draft = _state.value.draft ?: return
        val blueprint = _state.value.blueprints.firstOrNull { it.key == draft.blueprintKey }
        val missing = blueprint?.fields?.firstOrNull { it.required && draft.values[it.name].isNullOrBlank() }
        if (missing != null) {
            _state.update { it.copy(error = "Missing value for " + missing.name) }
            return
        }
        val schedule = draft.schedule.trim().ifBlank { CronDraft.DEFAULT_SCHEDULE }
        _state.update { it.copy(isSaving = true, error = null) }
        viewModelScope.launch {
            val result = withContext(ioDispatcher) {
                if (blueprint != null) {
                    ApiClient.call { instantiateCronBlueprint(InstantiateBlueprintRequest(blueprint.key, draft.values + ("schedule" to schedule), draft.deliver)) }
                } else {
                    ApiClient.call { createCronJob(CreateCronJobRequest(draft.prompt.trim(), schedule, draft.name.trim().ifBlank { null }, draft.deliver)) }
                }
            }
            when (result) {
                is ApiSuccess -> _state.update { it.copy(isSaving = false, draft = null, jobs = it.jobs + result.data, message = "Created " + (result.data.name ?: result.data.id)) }
                is ApiFailure -> _state.update { it.copy(isSaving = false, error = "Failed to create cron job: " + result.error.message) }
            }
        }
    }

    fun deleteJob(job: CronJob) {
        val previous = _state.value.jobs
        _state.update { s -> s.copy(jobs = s.jobs.filter { it.id != job.id }, error = null) }
        val window = window()
        viewModelScope.launch { deleteCronJob(window, this@AutomationsViewModel, job.id, previous) }
    }

    fun pauseJob(job: CronJob) {
        val previous = _state.value.jobs
        _state.update { s -> s.copy(jobs = s.jobs.map { if (it.id == job.id) it.copy(enabled = false, state = "paused") else it }, error = null) }
        val window = window()
        viewModelScope.launch { pauseCronJob(window, this@AutomationsViewModel, job.id, previous) }
    }

    fun resumeJob(job: CronJob) {
        val previous = _state.value.jobs
        _state.update { s -> s.copy(jobs = s.jobs.map { if (it.id == job.id) it.copy(enabled = true, state = "scheduled") else it }, error = null) }
        val window = window()
        viewModelScope.launch { resumeCronJob(window, this@AutomationsViewModel, job.id, previous) }
    }

    /** Runs the job now; the list is loaded again to show its run. */
    fun triggerJob(job: CronJob) {
        viewModelScope.launch {
            when (val result = withContext(ioDispatcher, CronJobAction(3, job.id, null))) {
                is ApiSuccess -> {
                    load(true)
                    _state.update { it.copy(message = "Triggered " + (job.name ?: job.id)) }
                }
                is ApiFailure -> _state.update { it.copy(error = "Failed to trigger cron job: " + result.error.message) }
            }
        }
    }

    /** An action the gateway refused: the list goes back to [previous] and [message] shows. */
    fun onActionFailed(previous: List<*>, message: String) {
        @Suppress("UNCHECKED_CAST")
        _state.update { it.copy(jobs = previous as List<CronJob>, error = message) }
    }
}
