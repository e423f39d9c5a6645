/*
 * Applies a Compose pointer icon to an Android View by turning it into a system PointerIcon for
 * the view's context.
 */
package unnamed;

import android.content.Context;
import android.view.PointerIcon;
import android.view.View;
import androidx.compose.ui.input.pointer.AndroidPointerIconType;
import kotlin.jvm.internal.Intrinsics;

public final class PointerIconApplier {
    public static final PointerIconApplier INSTANCE = new PointerIconApplier();

    public final void applyPointerIcon(View view, androidx.compose.ui.input.pointer.PointerIcon pointerSpec) {
        int type;
        Context context = view.getContext();
        // Android-backed icon types supply their own type number, and any other implementation
        // falls back to type 1000.
        if (pointerSpec instanceof AndroidPointerIconType) {
            type = ((AndroidPointerIconType) pointerSpec).getType();
        } else {
            type = 1000;
        }
        PointerIcon systemIcon = PointerIcon.getSystemIcon(context, type);
        // The view is updated only when its current icon differs, so repeated calls with the same
        // spec leave it alone.
        if (!Intrinsics.areEqual(view.getPointerIcon(), systemIcon)) {
            view.setPointerIcon(systemIcon);
        }
    }
}
