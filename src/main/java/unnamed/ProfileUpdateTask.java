package unnamed;

import com.m57.hermescontrol.data.model.ProfileInfo;

/**
 * The action field picks one of three state updates when the task runs.
 */
public final class ProfileUpdateTask implements w92 {
    public final int action;
    public final ProfileInfo profileInfo;
    public final ProfilesViewModel viewModel;
    public final cy3 toastMessage;

    /**
     * This constructor always selects action 0.
     */
    public ProfileUpdateTask(ProfilesViewModel viewModel, ProfileInfo profileInfo, cy3 toastMessage) {
        action = 0;
        this.viewModel = viewModel;
        this.profileInfo = profileInfo;
        this.toastMessage = toastMessage;
    }

    @Override
    public final Object a() {
        int action = this.action;
        nj6 unit = nj6.a;
        ProfilesViewModel viewModel = this.viewModel;
        ProfileInfo profileInfo = this.profileInfo;
        cy3 toastMessage = this.toastMessage;
        // Action 0 sets the toast value to FALSE; every other action sets it to the profile name.
        switch (action) {
            case 0:
                {
                    toastMessage.setValue(Boolean.FALSE);
                    String name = profileInfo.getName();
                    it5 state = viewModel.uiState;
                    Object value;
                    // retry until the state update is applied atomically
                    while (!state.k(value = state.getValue(),
                            ProfilesUiState.copy((ProfilesUiState) value, false, null, null, null, null, false, null, null, false, null, true,
                            null, false, null, null, false, null, null, false, 523263))) {}
                    // The name is read before the job launches, so the job gets the name as it was
                    // when the task ran.
                    t31.v(t31.s(viewModel), null, new ProfileNameJob(viewModel, name, null, 0), 3);
                    return unit;
                }
            case 1:
                {
                    toastMessage.setValue(profileInfo.getName());
                    String name = profileInfo.getName();
                    it5 state = viewModel.uiState;
                    Object value;
                    // Same retry as action 0: each attempt builds the copy from the newest state,
                    // so concurrent updates are not overwritten.
                    while (!state.k(value = state.getValue(),
                            ProfilesUiState.copy((ProfilesUiState) value, false, null, null, null, null, true, null, null, false, null, false,
                            null, false, null, null, false, null, null, false, 524239))) {}
                    t31.v(t31.s(viewModel), null, new ProfileNameJob(viewModel, name, null, 3), 3);
                    return unit;
                }
            // Any action other than 0 or 1 lands here and launches ProfilesJob without a name.
            default:
                {
                    toastMessage.setValue(profileInfo.getName());
                    it5 state = viewModel.uiState;
                    Object value;
                    while (!state.k(value = state.getValue(),
                            ProfilesUiState.copy((ProfilesUiState) value, false, null, null, null, null, false, null, null, false, null, false,
                            null, false, null, null, true, null, null, false, 491455))) {}
                    t31.v(t31.s(viewModel), null, new ProfilesJob(viewModel, null, 1), 3);
                    return unit;
                }
        }
    }

    public ProfileUpdateTask(ProfileInfo profileInfo, ProfilesViewModel viewModel, cy3 toastMessage, int action) {
        this.action = action;
        this.profileInfo = profileInfo;
        this.viewModel = viewModel;
        this.toastMessage = toastMessage;
    }
}
