/*
 * Static wrappers, each building or calling one Android platform class: route discovery
 * preferences, close guards, window insets animations and the binder IPC size hint. doNothing and
 * idle have empty bodies; the class is abstract and holds no state.
 */
package unnamed;

import android.graphics.Insets;
import android.media.RouteDiscoveryPreference;
import android.os.IBinder;
import android.util.CloseGuard;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;
import java.util.List;

public abstract class PlatformApi {

    public static void doNothing() {
    }

    public static RouteDiscoveryPreference.Builder newRouteDiscoveryPreferenceBuilder(List<String> features) {
        // false leaves active scanning off for the built preference.
        return new RouteDiscoveryPreference.Builder(features, false);
    }

    public static CloseGuard newCloseGuard() {
        return new CloseGuard();
    }

    public static WindowInsetsAnimation.Bounds newBounds(Insets lowerBound, Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    public static WindowInsetsAnimation newWindowInsetsAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
        // durationMillis goes to the platform constructor unchanged, in milliseconds.
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    public static void queryIpcSizeLimit() {
        IBinder.getSuggestedMaxIpcSizeBytes();
    }

    public static void openGuard(CloseGuard guard) {
        // The string is recorded as the call expected to close the guarded resource.
        guard.open("response.body().close()");
    }


    public static void idle() {
    }
}
