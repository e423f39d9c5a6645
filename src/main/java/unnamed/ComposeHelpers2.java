/*
 * Holds small Compose helpers: a remembered state holder keyed on whether a key is empty, an
 * exception builder for unsupported image types, and rounding of two floats packed into one long.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ComposeHelpers2 {
    public static final int defaultKind;
    public static final long defaultSize;

    static {
        defaultKind = 0;
        defaultSize = ConstraintPacker.pack(0, 0, 0, 0, 5);
    }

    public static final ComposeStateHolder rememberState(Key key, Composer composer) {
        // Only this boolean is passed to composer.changed, so switching between two non-empty keys
        // keeps the same holder. The holder is rebuilt only when emptiness flips or nothing is
        // remembered yet.
        boolean zG = NullableStrings.areEqual(key, Keys.EMPTY);
        boolean zChanged = composer.changed(zG);
        Object objRememberedValue = composer.rememberedValue();
        if (zChanged || objRememberedValue == ComposerEmptyHolder.EMPTY) {
            if (zG) {
                objRememberedValue = ComposeStateHolder.EMPTY;
            } else {
                ComposeStateHolderImpl holder = new ComposeStateHolderImpl();
                objRememberedValue = holder;
                holder.size = defaultSize;
                holder.items = new ArrayList<>();
            }
            composer.updateRememberedValue(objRememberedValue);
        }
        return (ComposeStateHolder) objRememberedValue;
    }

    public static void throwUnsupportedImageType(String str) {
        String hint = ThreePartStrings.join("If you wish to display this ", str, ", use androidx.compose.foundation.Image.");
        throw new IllegalArgumentException(FourPartStrings.join("Unsupported type: ", str, ". ", hint));
    }

    public static final long roundPackedPx(long j) {
        // The high 32 bits and the low 32 bits each hold a float; each is rounded separately and
        // put back in the same position.
        int x = BorderModifiers.roundToPackedFloat(Float.intBitsToFloat((int) (j >> 32)));
        return (BorderModifiers.roundToPackedFloat(Float.intBitsToFloat((int) (j & 4294967295L))) & 4294967295L) | ((long) x << 32);
    }
}
