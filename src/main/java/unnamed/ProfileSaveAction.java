/*
 * Saves a profile when called with four strings. It checks them, then launches a coroutine on the
 * repository's own scope and dispatcher and returns Unit without waiting.
 */
package unnamed;

import androidx.compose.runtime.MutableState;
import com.m57.hermescontrol.data.model.ProfileInfo;
import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ProfileSaveAction implements ComposableFunction {
    public final ProfileRepository repository;
    public final ProfileInfo profile;
    public final MutableState state;

    public ProfileSaveAction(ProfileRepository profileRepository, ProfileInfo profileInfo, MutableState composeProvider) {
        this.repository = profileRepository;
        this.profile = profileInfo;
        this.state = composeProvider;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        String str = (String) obj;
        String p1 = (String) obj2;
        String p2 = (String) obj3;
        String p3 = (String) obj4;
        // Each of the four arguments throws a NullPointerException if it is null.
        str.getClass();
        p1.getClass();
        p2.getClass();
        p3.getClass();
        String name = this.profile.getName();
        // The completion callback wraps the shared MutableState.
        CallbackAdapter callbackAdapter = new CallbackAdapter(this.state, 21);
        name.getClass();
        ProfileRepository profileRepository = this.repository;
        // Launched with CoroutineStart.DEFAULT, so the save is scheduled right away; the profile
        // name comes from the stored ProfileInfo, not from the arguments.
        BuildersKt.launch(profileRepository.scope, profileRepository.dispatcher, CoroutineStart.DEFAULT, new SaveProfileCoroutine(profileRepository, str, p1, p2, p3, name, callbackAdapter, null, 0));
        return Unit.INSTANCE;
    }
}
