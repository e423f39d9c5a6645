/*
 * Two view models keep screen state in MutableStateFlows and change it only through update with
 * copy, following the results of gateway calls made through ApiClient.call. SkillsViewModel loads
 * the installed skills and toggles one optimistically. It also opens, edits and saves a skill's
 * content, and drops late results by checking which skill is still open.
 * SkillsMarketplaceViewModel searches the hub, previews and scans a hub skill, and runs install,
 * uninstall and update one at a time. After each of those operations it asks the SkillsViewModel
 * it was given to reload quietly, and it reruns the current search.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.HubSkill
import com.m57.hermescontrol.data.model.SaveSkillContentRequest
import com.m57.hermescontrol.data.model.Skill
import com.m57.hermescontrol.data.model.SkillHubInstallRequest
import com.m57.hermescontrol.data.model.SkillHubSource
import com.m57.hermescontrol.data.model.SkillHubUninstallRequest
import com.m57.hermescontrol.data.model.SkillScanResponse
import com.m57.hermescontrol.data.model.ToggleSkillRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The installed skills and the one open for viewing or editing. */
data class SkillsUiState(
    val isLoading: Boolean = false,
    val skills: List<Skill> = emptyList(),
    val error: String? = null,
    val message: String? = null,
    /** The skill whose content is open, its content as loaded and as edited. */
    val openSkill: String? = null,
    val content: String = "",
    val editedContent: String = "",
    val isSaving: Boolean = false,
)

/** The installed skills: list, enable or disable, view and edit a skill's content. */
class SkillsViewModel : ViewModel() {
    @JvmField
    val state = MutableStateFlow(SkillsUiState())

    /**
     * Loads with the spinner at once. The block passed to onProfileSwitch empties the list and any
     * error, then reloads without the loading flag, so the previous profile's skills do not stay
     * on screen.
     */
    init {
        load(true)
        onProfileSwitch {
            state.update { it.copy(isLoading = false, skills = emptyList(), error = null) }
            load(false)
        }
    }

    /**
     * showLoading only decides whether isLoading is raised first, and both outcomes lower it
     * again. On success the list is replaced and the error cleared; on failure the previous list
     * stays and only the error is set.
     */
    fun load(showLoading: Boolean) {
        if (showLoading) state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (val result = ApiClient.call { getSkills() }) {
                is ApiSuccess -> state.update { it.copy(isLoading = false, skills = result.data, error = null) }
                is ApiFailure -> state.update { it.copy(isLoading = false, error = "Failed to load skills: " + result.error.message) }
            }
        }
    }

    fun clearMessage() = state.update { it.copy(message = null) }

    /** Enables or disables [skill]; shown at once, put back when the gateway refuses. */
    fun toggle(skill: Skill, enabled: Boolean) {
        // Rewrites every skill with this name and keeps the rest, so the switch moves before the
        // gateway answers.
        fun set(value: Boolean) = state.update { s -> s.copy(skills = s.skills.map { if (it.name == skill.name) it.copy(enabled = value) else it }) }
        set(enabled)
        viewModelScope.launch {
            // On failure set(skill.enabled) restores the value the passed skill carried. For
            // example, a skill passed with enabled false and toggled to true shows true at once,
            // then false again if the call fails.
            when (val result = ApiClient.call { toggleSkill(ToggleSkillRequest(skill.name, enabled)) }) {
                is ApiSuccess -> state.update { it.copy(message = "Skill '${skill.name}' " + if (enabled) "enabled" else "disabled") }
                is ApiFailure -> {
                    set(skill.enabled)
                    state.update { it.copy(message = "Failed to toggle skill: " + result.error.message) }
                }
            }
        }
    }

    /** Opens [name]'s content (null closes it). */
    fun open(name: String?) {
        // Content and edits are emptied before the fetch, so the previous skill's text never shows
        // under the new name. A null name stops here with the view closed.
        state.update { it.copy(openSkill = name, content = "", editedContent = "") }
        if (name == null) return
        viewModelScope.launch {
            // The loaded text fills both content and editedContent, but only while this name is
            // still open. A reply for a skill closed or replaced meanwhile is dropped, though a
            // failure message is shown either way.
            when (val result = ApiClient.call { getSkillContent(name) }) {
                is ApiSuccess -> state.update { if (it.openSkill == name) it.copy(content = result.data.content, editedContent = result.data.content) else it }
                is ApiFailure -> state.update { it.copy(message = "Failed to load skill: " + result.error.message) }
            }
        }
    }

    /**
     * Only editedContent changes; content keeps the loaded text that save compares against.
     */
    fun onContentChanged(text: String) = state.update { it.copy(editedContent = text) }

    /** Saves the edited content of the open skill; empty content is refused. */
    fun save() {
        // s is a snapshot: the request and the success update both use its editedContent. Text
        // typed while saving is therefore not sent, and because it differs from the new content it
        // still counts as a change.
        val s = state.value
        val name = s.openSkill ?: return
        // Whitespace-only text is refused too, and unchanged text is not sent.
        if (s.editedContent.isBlank()) {
            state.update { it.copy(message = "Skill content cannot be empty") }
            return
        }
        if (s.editedContent == s.content) {
            state.update { it.copy(message = "No changes to save") }
            return
        }
        state.update { it.copy(isSaving = true) }
        viewModelScope.launch {
            // On success content becomes the saved text, but only if the same skill is still open,
            // so a second save without edits reports no changes. isSaving drops on either outcome.
            when (val result = ApiClient.call { saveSkillContent(SaveSkillContentRequest(name, s.editedContent)) }) {
                is ApiSuccess -> state.update { it.copy(isSaving = false, content = if (it.openSkill == name) s.editedContent else it.content, message = "Skill '$name' saved") }
                is ApiFailure -> state.update { it.copy(isSaving = false, message = "Failed to save skill: " + result.error.message) }
            }
        }
    }
}

/** The skills hub's state: search, sources, preview, security scan and the operations on hub skills. */
data class SkillsMarketplaceUiState(
    val tab: HubInstallState = HubInstallState.INSTALLED,
    val query: String = "",
    val source: String? = null,
    val results: List<HubSkill> = emptyList(),
    val isSearching: Boolean = false,
    val sources: List<SkillHubSource> = emptyList(),
    val previewIdentifier: String? = null,
    val previewContent: String? = null,
    val scan: SkillScanResponse? = null,
    val busy: String? = null,
    val message: String? = null,
)

/**
 * The skills hub: search (a new query cancels the running search; a blank one clears the results),
 * sources, preview and security scan of a hub skill, install (forced past a risky scan only when
 * asked), uninstall and update. [skills] reloads the installed list after each change.
 */
class SkillsMarketplaceViewModel(private val skills: SkillsViewModel? = null) : ViewModel() {
    @JvmField
    val state = MutableStateFlow(SkillsMarketplaceUiState())

    /** The running search. */
    @JvmField var searchJob: Job? = null

    /**
     * Sources are fetched the first time the hub tab is chosen while the list is empty. After a
     * failed load the list stays empty, so the next visit to the tab tries again.
     */
    fun selectTab(tab: HubInstallState) {
        state.update { it.copy(tab = tab) }
        if (tab == HubInstallState.HUB && state.value.sources.isEmpty()) loadSources()
    }

    fun clearMessage() = state.update { it.copy(message = null) }

    fun loadSources() {
        viewModelScope.launch {
            when (val result = ApiClient.call { getSkillHubSources() }) {
                is ApiSuccess -> state.update { it.copy(sources = result.data.sources) }
                is ApiFailure -> state.update { it.copy(message = "Failed to load sources: " + result.error.message) }
            }
        }
    }

    /** Searches only [source] (null: every source) and runs the current query again. */
    fun selectSource(source: String?) {
        // The source is stored before the search starts, because the search coroutine reads it
        // from state.
        state.update { it.copy(source = source) }
        search(state.value.query)
    }

    /**
     * The query is stored even when blank, and any running search is cancelled first, so only the
     * newest query can write results. A blank query clears the results and the searching flag
     * without making a call.
     */
    fun search(query: String) {
        state.update { it.copy(query = query) }
        searchJob?.cancel()
        if (query.isBlank()) {
            state.update { it.copy(results = emptyList(), isSearching = false) }
            return
        }
        state.update { it.copy(isSearching = true) }
        searchJob = viewModelScope.launch {
            // The query is sent trimmed, with the source read from state at the moment the
            // coroutine runs.
            val result = ApiClient.call { searchSkillHub(query.trim(), state.value.source, 20) }
            when (result) {
                is ApiSuccess -> state.update { it.copy(results = result.data.results, isSearching = false) }
                is ApiFailure -> state.update { it.copy(isSearching = false, message = "Search failed: " + result.error.message) }
            }
        }
    }

    /**
     * A hub skill without an identifier is addressed by its name.
     */
    private fun HubSkill.id() = identifier ?: name

    /** Shows [skill]'s content and its security scan (null closes the preview). */
    fun preview(skill: HubSkill?) {
        // The previous preview and scan are cleared at once. A null skill leaves previewIdentifier
        // null, which closes the preview.
        state.update { it.copy(previewIdentifier = skill?.id(), previewContent = null, scan = null) }
        val id = skill?.id() ?: return
        viewModelScope.launch {
            // Preview and scan run one after the other in one coroutine, and the scan is requested
            // even when the preview failed. Each result lands only while this id is still the one
            // previewed.
            when (val result = ApiClient.call { previewSkillHub(id) }) {
                is ApiSuccess -> state.update { if (it.previewIdentifier == id) it.copy(previewContent = result.data.content) else it }
                is ApiFailure -> state.update { it.copy(message = "Failed to preview: " + result.error.message) }
            }
            when (val result = ApiClient.call { scanSkillHub(id) }) {
                is ApiSuccess -> state.update { if (it.previewIdentifier == id) it.copy(scan = result.data) else it }
                is ApiFailure -> state.update { it.copy(message = "Failed to scan: " + result.error.message) }
            }
        }
    }

    /**
     * Only one operation runs at a time: a call made while busy holds a label returns without
     * doing anything. block yields the message to show. Afterwards busy is cleared, the installed
     * list reloads without a spinner, and a non-blank query is searched again so the results
     * reflect the change.
     */
    private fun operation(label: String, block: suspend () -> String) {
        if (state.value.busy != null) return
        state.update { it.copy(busy = label) }
        viewModelScope.launch {
            val message = block()
            state.update { it.copy(busy = null, message = message) }
            skills?.load(false)
            if (state.value.query.isNotBlank()) search(state.value.query)
        }
    }

    /**
     * force goes to the gateway unchanged. The gateway's own message is shown when it sends one;
     * otherwise a default message is used.
     */
    fun install(skill: HubSkill, force: Boolean) = operation("install ${skill.name}") {
        when (val result = ApiClient.call { installSkillFromHub(SkillHubInstallRequest(skill.id(), force)) }) {
            is ApiSuccess -> result.data.message ?: "Skill '${skill.name}' installed"
            is ApiFailure -> "Failed to install skill: " + result.error.message
        }
    }

    fun uninstall(name: String) = operation("uninstall $name") {
        when (val result = ApiClient.call { uninstallSkillFromHub(SkillHubUninstallRequest(name)) }) {
            is ApiSuccess -> result.data.message ?: "Skill '$name' uninstalled"
            is ApiFailure -> "Failed to uninstall skill: " + result.error.message
        }
    }

    fun update(name: String) = operation("update $name") {
        // The update request is a map with the single key "name".
        when (val result = ApiClient.call { updateSkillHub(mapOf("name" to name)) }) {
            is ApiSuccess -> result.data.message ?: "Skill '$name' updated"
            is ApiFailure -> "Failed to update skill: " + result.error.message
        }
    }
}
