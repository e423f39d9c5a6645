/*
 * Converts between sp and dp by one constant factor: sp times fontScale gives dp and dp divided by
 * fontScale gives sp, so with 1.5, 10 sp is 15 dp and 15 dp is 10 sp.
 */
package unnamed;

import androidx.compose.ui.unit.fontscaling.FontScaleConverter;

public final class LinearFontScaleConverter implements FontScaleConverter {
    public final float fontScale;

    @Override // unnamed.FontScaleConverter
    public final float convertSpToDp(float f) {
        return this.fontScale * f;
    }

    @Override // unnamed.FontScaleConverter
    public final float convertDpToSp(float f) {
        // A fontScale of 0 does not throw; float division yields Infinity or NaN.
        return f / this.fontScale;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LinearFontScaleConverter)) {
            return false;
        }
        LinearFontScaleConverter linearFontScaleConverter = (LinearFontScaleConverter) obj;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        return Float.compare(this.fontScale, linearFontScaleConverter.fontScale) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.fontScale);
    }

    @Override
    public final String toString() {
        return "LinearFontScaleConverter(fontScale=" + this.fontScale + ')';
    }

    public LinearFontScaleConverter(float f) {
        this.fontScale = f;
    }
}
