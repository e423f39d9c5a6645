/*
 * Window-insets implementation that answers queries directly from the platform WindowInsets
 * object, converting compat type masks to platform types with TypeImpl30.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class InsetsImplApi30 extends InsetsImplApi29 {

    /**
     * Compat wrapper around the platform's consumed insets, built once in the static initializer
     * with no view.
     */
    public static final WindowInsetsCompat consumedInsets;

    public InsetsImplApi30(WindowInsetsCompat insets, WindowInsets windowInsets) {
        super(insets, windowInsets);
    }

    public InsetsImplApi30(WindowInsetsCompat insets, InsetsImplApi30 lifeInsets) {
        super(insets, lifeInsets);
    }

    @Override
    public final void copyRootViewBounds(View view) {}

    /**
     * Gets the insets for a given inset type.
     *
     * @param typeMask inset type bit mask.
     * @return insets for the given type
     */
    @Override
    public Insets getInsets(int typeMask) {
        return Insets.toCompatInsets(platformInsets.getInsets(TypeImpl30.toPlatformType(typeMask)));
    }

    @Override
    public Insets getInsetsIgnoringVisibility(int typeMask) {
        // Same conversion as getInsets, but it uses the platform query that ignores visibility.
        return Insets.toCompatInsets(platformInsets.getInsetsIgnoringVisibility(TypeImpl30.toPlatformType(typeMask)));
    }

    @Override
    public boolean isVisible(int typeMask) {
        return platformInsets.isVisible(TypeImpl30.toPlatformType(typeMask));
    }

    static {
        consumedInsets
                = WindowInsetsCompat.toWindowInsetsCompat(WindowInsets.CONSUMED, (View) null);
    }
}
