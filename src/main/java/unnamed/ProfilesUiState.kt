/*
 * Holds the profiles screen state as one immutable value: profile lists, hidden-profile settings,
 * loading flags, messages, and model, skill and hub-search data. visibleProfiles derives the
 * displayed list from profiles, hiddenProfiles and showHidden. The companion copy builds a new
 * state from an old one, choosing each field through a bitmask.
 */
package unnamed

import com.m57.hermescontrol.data.model.ProfileInfo

/**
 * All nineteen constructor properties take part in the generated equals, hashCode and copy.
 * visibleProfiles does not, and its getter filters again on every read. A profile counts as hidden
 * when its name is in hiddenProfiles or botMeta()?.hidden is true; a null botMeta or a null hidden
 * flag counts as shown.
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

    /**
     * Bits 1 through 262144 map, in order, to the nineteen fields. For example, mask 3 keeps
     * state.isLoading and state.profiles and takes every other field from the arguments. Non-null
     * lists and sets are unwrapped with !!, so a null argument is allowed only when its bit is
     * set; otherwise it throws NullPointerException. Bits above 262144 are ignored.
     */
    companion object {
        /**
         * A copy of [state] with the fields given; a set bit i of [mask] keeps the state's own value
         * of field i (in declaration order) instead.
         */
        @JvmStatic
        fun copy(
            state: ProfilesUiState,
            isLoading: Boolean,
            profiles: List<ProfileInfo>?,
            activeProfileName: String?,
            sharedGatewayProfiles: List<ProfileInfo>?,
            selectedSoulContent: String?,
            isLoadingSoul: Boolean,
            errorMessage: String?,
            toastMessage: String?,
            showHidden: Boolean,
            hiddenProfiles: Set<String>?,
            isAutoDescribing: Boolean,
            setupCommand: String?,
            isLoadingSetupCommand: Boolean,
            modelPickerPinned: List<String>?,
            modelProviders: List<String>?,
            isLoadingBuilderData: Boolean,
            availableSkills: List<String>?,
            hubSearchResults: List<String>?,
            isSearchingHub: Boolean,
            mask: Int,
        ): ProfilesUiState = ProfilesUiState(
            if (mask and 1 != 0) state.isLoading else isLoading,
            if (mask and 2 != 0) state.profiles else profiles!!,
            if (mask and 4 != 0) state.activeProfileName else activeProfileName,
            if (mask and 8 != 0) state.sharedGatewayProfiles else sharedGatewayProfiles!!,
            if (mask and 16 != 0) state.selectedSoulContent else selectedSoulContent,
            if (mask and 32 != 0) state.isLoadingSoul else isLoadingSoul,
            if (mask and 64 != 0) state.errorMessage else errorMessage,
            if (mask and 128 != 0) state.toastMessage else toastMessage,
            if (mask and 256 != 0) state.showHidden else showHidden,
            if (mask and 512 != 0) state.hiddenProfiles else hiddenProfiles!!,
            if (mask and 1024 != 0) state.isAutoDescribing else isAutoDescribing,
            if (mask and 2048 != 0) state.setupCommand else setupCommand,
            if (mask and 4096 != 0) state.isLoadingSetupCommand else isLoadingSetupCommand,
            if (mask and 8192 != 0) state.modelPickerPinned else modelPickerPinned!!,
            if (mask and 16384 != 0) state.modelProviders else modelProviders!!,
            if (mask and 32768 != 0) state.isLoadingBuilderData else isLoadingBuilderData,
            if (mask and 65536 != 0) state.availableSkills else availableSkills!!,
            if (mask and 131072 != 0) state.hubSearchResults else hubSearchResults!!,
            if (mask and 262144 != 0) state.isSearchingHub else isSearchingHub,
        )
    }
}
