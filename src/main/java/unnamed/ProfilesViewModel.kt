package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The agent profiles of the gateway: the list and the active one, create, rename, delete,
 * activate (the app's active profile follows, so every screen reloads for it), hide, SOUL,
 * auto-describe and the setup command; edits are saved through [ProfileSaveAction].
 */
class ProfilesViewModel(@JvmField val repository: ProfileRepository = ProfileRepository()) : ViewModel() {
    @JvmField
    val uiState = MutableStateFlow(
        ProfilesUiState(
            isLoading = true, profiles = emptyList(), activeProfileName = null, sharedGatewayProfiles = emptyList(),
            selectedSoulContent = null, isLoadingSoul = false, errorMessage = null, toastMessage = null,
            showHidden = false, hiddenProfiles = emptySet(), isAutoDescribing = false, setupCommand = null,
            isLoadingSetupCommand = false, modelPickerPinned = emptyList(), modelProviders = emptyList(),
            isLoadingBuilderData = false, availableSkills = emptyList(), hubSearchResults = emptyList(), isSearchingHub = false,
        ),
    )

    init {
        load(true)
        onProfileSwitch {
            uiState.update {
                it.copy(
                    isLoading = false, profiles = emptyList(), activeProfileName = null, sharedGatewayProfiles = emptyList(), selectedSoulContent = null,
                    isLoadingSoul = false, errorMessage = null, isAutoDescribing = false, setupCommand = null, isLoadingSetupCommand = false,
                    modelPickerPinned = emptyList(), modelProviders = emptyList(), isLoadingBuilderData = false, availableSkills = emptyList(),
                    hubSearchResults = emptyList(), isSearchingHub = false,
                )
            }
            load(false)
        }
    }

    /** The load under way; a newer one cancels it, so older data can't overwrite newer. */
    private var loadJob: Job? = null

    /** Loads the profiles and the active one; [showLoading] shows the loading state meanwhile. */
    fun load(showLoading: Boolean) {
        if (showLoading) uiState.update { it.copy(isLoading = true) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch(block = ProfilesJob(this, null, 0))
    }

    fun createProfile(name: String, cloneFrom: String? = null, description: String? = null) {
        viewModelScope.launch {
            when (val result = repository.create(name, cloneFrom, description)) {
                is ApiSuccess -> {
                    uiState.update { it.copy(toastMessage = "Profile $name created", errorMessage = null) }
                    load(false)
                }
                is ApiFailure -> fail(result)
            }
        }
    }

    fun renameProfile(name: String, newName: String) {
        viewModelScope.launch {
            when (val result = repository.rename(name, newName)) {
                is ApiSuccess -> {
                    uiState.update { s -> s.copy(toastMessage = "Profile $name renamed to $newName", errorMessage = null, hiddenProfiles = s.hiddenProfiles.map { if (it == name) newName else it }.toSet()) }
                    load(false)
                }
                is ApiFailure -> fail(result)
            }
        }
    }

    fun deleteProfile(name: String) = viewModelScope.launch(block = ProfileNameJob(this, name, null, 1))

    /** Makes [name] the active profile, on the gateway and in the app. */
    fun activateProfile(name: String) = viewModelScope.launch(block = ProfileNameJob(this, name, null, 2))

    fun loadSetupCommand(name: String) {
        uiState.update { it.copy(setupCommand = null, isLoadingSetupCommand = true) }
        viewModelScope.launch(block = ProfileNameJob(this, name, null, 4))
    }

    /** Hides [name] from the list, or shows it again. */
    fun toggleHidden(name: String) = uiState.update { s ->
        s.copy(hiddenProfiles = if (name in s.hiddenProfiles) s.hiddenProfiles - name else s.hiddenProfiles + name)
    }

    /** The builder's search of the skills hub; a blank query starts nothing. */
    fun searchHub(query: String) {
        if (query.isBlank()) return
        uiState.update { it.copy(isSearchingHub = true) }
        viewModelScope.launch {
            when (val r = ApiClient.call { searchSkillHub(query, null, null) }) {
                is ApiSuccess -> uiState.update { s -> s.copy(hubSearchResults = r.data.results.map { it.name }, isSearchingHub = false) }
                is ApiFailure -> uiState.update { it.copy(errorMessage = r.error.message, isSearchingHub = false) }
            }
        }
    }

    fun setShowHidden(show: Boolean) = uiState.update { it.copy(showHidden = show) }

    /** The notice shown goes; an error stays. */
    fun clearMessages() = uiState.update { it.copy(toastMessage = null) }

    internal fun fail(result: ApiFailure) = uiState.update {
        it.copy(errorMessage = result.error.message, isLoading = false, isLoadingSoul = false, isAutoDescribing = false, isLoadingSetupCommand = false, isLoadingBuilderData = false)
    }
}

/**
 * A job on the profile [name]: 0 describes it automatically, 1 deletes it, 2 activates it, 3 loads
 * its SOUL, 4 its setup command. The list is reloaded after a change.
 */
class ProfileNameJob(
    @JvmField val viewModel: ProfilesViewModel,
    @JvmField val name: String,
    completion: kotlin.coroutines.Continuation<*>?,
    @JvmField val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val vm = viewModel
        val repo = vm.repository
        when (kind) {
            0 -> when (val r = repo.describeAuto(name, true)) {
                is ApiSuccess -> {
                    val body = r.data
                    vm.uiState.update { it.copy(isAutoDescribing = false, errorMessage = if (body.ok) null else body.error, toastMessage = body.description?.takeIf { body.ok }) }
                    if (body.ok) vm.load(false)
                }
                is ApiFailure -> vm.fail(r)
            }
            1 -> when (val r = repo.delete(name)) {
                is ApiSuccess -> {
                    vm.uiState.update { it.copy(toastMessage = "Profile $name deleted", errorMessage = null, hiddenProfiles = it.hiddenProfiles - name) }
                    vm.load(false)
                }
                is ApiFailure -> vm.fail(r)
            }
            2 -> when (val r = repo.setActive(name)) {
                is ApiSuccess -> {
                    vm.uiState.update { it.copy(activeProfileName = name, errorMessage = null) }
                    // The app's active profile: the screens that follow it reload for the new one.
                    AppHolder.activeProfileName.value = name
                    vm.load(false)
                }
                is ApiFailure -> vm.fail(r)
            }
            3 -> when (val r = repo.soul(name)) {
                is ApiSuccess -> vm.uiState.update { it.copy(selectedSoulContent = r.data.content, isLoadingSoul = false) }
                is ApiFailure -> vm.fail(r)
            }
            else -> when (val r = repo.setupCommand(name)) {
                is ApiSuccess -> vm.uiState.update { it.copy(setupCommand = r.data.command, isLoadingSetupCommand = false) }
                is ApiFailure -> vm.fail(r)
            }
        }
    }
}

/**
 * A job on the whole list: 0 loads the profiles and the active one, 1 the data of the profile
 * builder (the model providers and their models, from the gateway's model options).
 */
class ProfilesJob(
    @JvmField val viewModel: ProfilesViewModel,
    completion: kotlin.coroutines.Continuation<*>?,
    @JvmField val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val vm = viewModel
        if (kind == 1) {
            when (val r = ApiClient.call { getModelOptions(false, true) }) {
                is ApiSuccess -> vm.uiState.update { s ->
                    s.copy(
                        isLoadingBuilderData = false,
                        modelProviders = r.data.providers.map { it.slug },
                        modelPickerPinned = r.data.providers.flatMap { p -> p.models.map { "${p.slug}/${it.id}" } },
                    )
                }
                is ApiFailure -> vm.fail(r)
            }
            return
        }
        val repo = vm.repository
        val profiles = repo.profiles()
        if (profiles is ApiFailure) return vm.fail(profiles)
        val list = (profiles as ApiSuccess).data
        val active = (repo.activeProfile() as? ApiSuccess)?.data?.active ?: list.active
        vm.uiState.update {
            it.copy(
                isLoading = false,
                profiles = list.profiles,
                activeProfileName = active ?: it.activeProfileName,
                sharedGatewayProfiles = list.profiles.filter { p -> p.gatewayRunning },
            )
        }
    }
}
