/*
 * Zero-argument callback that acts on a view model's profile state according to an action code.
 * Each branch first writes the toast message state. It then replaces uiState with a modified copy
 * in a compare-and-set loop, so concurrent updates are not lost. Finally it launches a job in the
 * view model's coroutine scope. Codes 0 and 1 launch a ProfileNameJob with the profile name. Any
 * other code launches a ProfilesJob.
 */
package unnamed;

import androidx.compose.runtime.MutableState;
import androidx.lifecycle.ViewModelKt;
import com.m57.hermescontrol.data.model.ProfileInfo;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class ProfileUpdateTask implements Function0 {
    /**
     * Selects the branch in invoke: 0 and 1 have their own cases, and every other value falls to
     * the default.
     */
    public final int action;
    public final ProfileInfo profileInfo;
    public final ProfilesViewModel viewModel;
    public final MutableState toastMessage;

    public ProfileUpdateTask(ProfilesViewModel viewModel, ProfileInfo profileInfo, MutableState toastMessage) {
        action = 0;
        this.viewModel = viewModel;
        this.profileInfo = profileInfo;
        this.toastMessage = toastMessage;
    }

    @Override
    public final Object invoke() {
        int action = this.action;
        Unit unit = Unit.INSTANCE;
        ProfilesViewModel viewModel = this.viewModel;
        ProfileInfo profileInfo = this.profileInfo;
        MutableState toastMessage = this.toastMessage;
        switch (action) {
            case 0:
                {
                    // Action 0 stores FALSE here, while the other branches store the profile name,
                    // so this state holds either type.
                    toastMessage.setValue(Boolean.FALSE);
                    // Read before the state update so the launched job gets this profile's name.
                    String name = profileInfo.getName();
                    MutableStateFlow state = viewModel.uiState;
                    Object value;
                    // retry until the state update is applied atomically
                    while (!state.compareAndSet(value = state.getValue(),
                            ProfilesUiState.copy((ProfilesUiState) value, false, null, null, null, null, false, null, null, false, null, true,
                            null, false, null, null, false, null, null, false, 523263))) {}
                    // The job runs in viewModelScope, so clearing the view model cancels it; its
                    // last argument is 0 here and 3 in case 1.
                    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProfileNameJob(viewModel, name, null, 0));
                    return unit;
                }
            case 1:
                {
                    toastMessage.setValue(profileInfo.getName());
                    String name = profileInfo.getName();
                    MutableStateFlow state = viewModel.uiState;
                    Object value;
                    // Same loop as case 0, but the boolean set to true is the sixth argument of
                    // copy rather than the eleventh.
                    while (!state.compareAndSet(value = state.getValue(),
                            ProfilesUiState.copy((ProfilesUiState) value, false, null, null, null, null, true, null, null, false, null, false,
                            null, false, null, null, false, null, null, false, 524239))) {}
                    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProfileNameJob(viewModel, name, null, 3));
                    return unit;
                }
            default:
                {
                    toastMessage.setValue(profileInfo.getName());
                    MutableStateFlow state = viewModel.uiState;
                    Object value;
                    // Here the sixteenth argument is the true one, and no name is read because the
                    // job below takes none.
                    while (!state.compareAndSet(value = state.getValue(),
                            ProfilesUiState.copy((ProfilesUiState) value, false, null, null, null, null, false, null, null, false, null, false,
                            null, false, null, null, true, null, null, false, 491455))) {}
                    // Launches ProfilesJob instead of ProfileNameJob.
                    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProfilesJob(viewModel, null, 1));
                    return unit;
                }
        }
    }

    /**
     * Unlike the first constructor, this one takes the profile first and lets the caller choose
     * the action code.
     */
    public ProfileUpdateTask(ProfileInfo profileInfo, ProfilesViewModel viewModel, MutableState toastMessage, int action) {
        this.action = action;
        this.profileInfo = profileInfo;
        this.viewModel = viewModel;
        this.toastMessage = toastMessage;
    }
}
