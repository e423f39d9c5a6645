package unnamed;

import android.content.Context;
import android.view.PointerIcon;
import android.view.View;

public final class PointerIconApplier {
    public static final PointerIconApplier INSTANCE = new PointerIconApplier();

    /**
     * Any spec that is not a SystemPointerIcon falls back to type 1000, PointerIcon.TYPE_DEFAULT.
     */
    public final void applyPointerIcon(View view, PointerSpec pointerSpec) {
        int type;
        Context context = view.getContext();
        if (pointerSpec instanceof SystemPointerIcon) {
            type = ((SystemPointerIcon) pointerSpec).type;
        } else {
            type = 1000;
        }
        PointerIcon systemIcon = PointerIcon.getSystemIcon(context, type);
        // The icon is set only when it differs from the current one, which avoids redundant
        // updates.
        if (!EqualityKt.areEqual(view.getPointerIcon(), systemIcon)) {
            view.setPointerIcon(systemIcon);
        }
    }
}
