package unnamed

import com.m57.hermescontrol.data.model.ProfileInfo

/**
 * A profile counts as hidden when its name is in hiddenProfiles or its botMeta reports hidden. A
 * null botMeta does not hide it.
 */
data class ProfilesUiState(
    val isLoading: Boolean,
    val profiles: List<ProfileInfo>,
    val activeProfileName: String?,
    val sharedGatewayProfiles: List<ProfileInfo>,
    val selectedSoulContent: String?,
    val isLoadingSoul: Boolean,
    val errorMessage: String?,
    val toastMessage: String?,
    val showHidden: Boolean,
    val hiddenProfiles: Set<String>,
    val isAutoDescribing: Boolean,
    val setupCommand: String?,
    val isLoadingSetupCommand: Boolean,
    val modelPickerPinned: List<String>,
    val modelProviders: List<String>,
    val isLoadingBuilderData: Boolean,
    val availableSkills: List<String>,
    val hubSearchResults: List<String>,
    val isSearchingHub: Boolean,
) {
    /** Profiles filtered for display; hidden ones are kept only when [showHidden] is set. */
    val visibleProfiles: List<ProfileInfo>
        get() = profiles.filter { p ->
            showHidden || (p.name !in hiddenProfiles && p.botMeta()?.hidden != true)
        }
}
