/*
 * Builds a platform magnifier for a view, and reports that magnifiers can always be used. When the
 * default flag is set, a Magnifier with platform defaults is wrapped directly. Otherwise size,
 * corner radius and elevation are converted from density-independent units to pixels, and each
 * one, like the initial zoom, is applied to a Magnifier.Builder only when it was specified.
 */
package unnamed;

import android.view.View;
import android.widget.Magnifier;

public final class ApiMagnifierFactory implements MagnifierFactory {
    @Override
    public final boolean canUseMagnifier() {
        return true;
    }

    @Override
    public final MagnifierHandle create(View view, boolean z, long size, float f, float f2, boolean z2, DensityConverter platformDensity, float f3) {
        MagnifierHandle platformMagnifier;
        // When z is true, every other argument is ignored, including the clipping flag.
        if (z) {
            return new WrappedMagnifier(new Magnifier(view));
        }
        // The size arrives as a packed pair and stays packed in pixels: the high 32 bits hold the
        // width's float bits and the low 32 bits hold the height's, as the split below shows.
        long packedValue = platformDensity.toPxPacked(size);
        float cornerRadius = platformDensity.dpToPx(f);
        float elevation = platformDensity.dpToPx(f2);
        Magnifier.Builder builder = new Magnifier.Builder(view);
        // a packed pair of NaN floats marks an unspecified size
        if (packedValue != 9205357640488583168L) {
            builder.setSize(BorderModifiers.roundToInt(Float.intBitsToFloat((int) (packedValue >> 32))), BorderModifiers.roundToInt(Float.intBitsToFloat((int) (packedValue & 4294967295L))));
        }
        // A NaN value means the caller gave no value, so the builder keeps its own default.
        if (!Float.isNaN(cornerRadius)) {
            builder.setCornerRadius(cornerRadius);
        }
        if (!Float.isNaN(elevation)) {
            builder.setElevation(elevation);
        }
        if (!Float.isNaN(f3)) {
            builder.setInitialZoom(f3);
        }
        builder.setClippingEnabled(z2);
        Magnifier magnifier = builder.build();
        platformMagnifier = new WrappedMagnifier(magnifier);
        return platformMagnifier;
    }

    /**
     * Shared instance; the class keeps no state.
     */
    public static final ApiMagnifierFactory instance = new ApiMagnifierFactory();
}
