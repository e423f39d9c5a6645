/*
 * Plays the standard click sound on the held view, since effect constant 0 is the platform's click
 * sound.
 */
package unnamed;

import android.view.View;
import androidx.compose.ui.platform.SoundEffect;

public final class ClickSoundAction implements SoundEffect {
    public final View view;

    public ClickSoundAction(View view) {
        this.view = view;
    }

    @Override
    public final void playClickSound() {
        view.playSoundEffect(0);
    }
}
