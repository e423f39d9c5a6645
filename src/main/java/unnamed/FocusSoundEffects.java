/*
 * Singleton that returns the sound effect constant SoundEffectConstants assigns to a focus
 * direction and forward flag.
 */
package unnamed;

import android.view.SoundEffectConstants;

public final class FocusSoundEffects {
    public static final FocusSoundEffects INSTANCE = new FocusSoundEffects();

    public final int getFocusSoundEffect(int direction, boolean forward) {
        return SoundEffectConstants.getConstantForFocusDirection(direction, forward);
    }
}
