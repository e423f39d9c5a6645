/*
 * Converts lengths between dp, px and sp using the supplied density and font scale, and builds the
 * compound conversions from the simple ones. Sp values travel as packed longs, with a type tag
 * above bit 32 and the float value in the low 32 bits. Points travel as two floats packed into one
 * long.
 */
package unnamed;

import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.InlineClassHelperKt;
import androidx.compose.ui.unit.TextUnitKt;
import androidx.compose.ui.unit.fontscaling.FontScaleConverter;
import androidx.compose.ui.unit.fontscaling.FontScaleConverterFactory;

public interface DensityConverter extends Density {
    float getDensity();

    float getFontScale();

    default float dpToPx(float f) {
        return getDensity() * f;
    }

    /**
     * Any infinite result returns Integer.MAX_VALUE; otherwise the result is Math.round of the px
     * value, so at density 2.0 an input of 10.3 gives 20.6 and then 21.
     */
    default int roundToPxInt(float f) {
        float px = dpToPx(f);
        if (Float.isInfinite(px)) {
            return Integer.MAX_VALUE;
        }
        return Math.round(px);
    }

    default float pxToDp(float f) {
        return f / getDensity();
    }

    /**
     * Returns a packed sp. Below a font scale of 1.03 the value is dp divided by the scale; at or
     * above it, the converter for that scale is used, falling back to the same division when none
     * exists.
     */
    default long dpToSp(float f) {
        FontScaleConverterFactory curve = FontScaleConverterFactory.INSTANCE;
        // Non-linear font scaling is used from this font scale on.
        if (getFontScale() >= 1.03F) {
            FontScaleConverter converter = curve.forScale(getFontScale());
            return TextUnitKt.pack(4294967296L, converter != null ? converter.convertDpToSp(f) : f / getFontScale());
        }
        return TextUnitKt.pack(4294967296L, f / getFontScale());
    }

    /**
     * Throws unless the tag bits match the tag that dpToSp writes. The result is a dp amount,
     * which spToPxValue then multiplies by density: 12 sp at scale 1.0 and density 2.0 gives 12,
     * then 24.
     */
    default float spToPxFloat(long j) {
        if ((j & 1095216660480L) != 4294967296L) {
            InlineClassHelperKt.throwIllegalArgumentException("Only Sp can convert to Px");
        }
        FontScaleConverterFactory curve = FontScaleConverterFactory.INSTANCE;
        if (getFontScale() >= 1.03F) {
            FontScaleConverter converter = curve.forScale(getFontScale());
            if (converter == null) {
                float sp = Float.intBitsToFloat((int) (j & 4294967295L));
                return getFontScale() * sp;
            }
            return converter.convertSpToDp(Float.intBitsToFloat((int) (j & 4294967295L)));
        }
        float sp = Float.intBitsToFloat((int) (j & 4294967295L));
        return getFontScale() * sp;
    }

    default int spToPxRound(long j) {
        return Math.round(spToPxValue(j));
    }

    default float spToPxValue(long j) {
        if ((j & 1095216660480L) != 4294967296L) {
            InlineClassHelperKt.throwIllegalArgumentException("Only Sp can convert to Px");
        }
        return dpToPx(spToPxFloat(j));
    }

    default long pxToSp(float f) {
        return dpToSp(pxToDp(f));
    }

    default long pxIntToSp(int i) {
        return dpToSp(pxIntToDp(i));
    }

    default float pxIntToDp(int i) {
        return i / getDensity();
    }

    /**
     * Scales both packed floats by density and repacks their raw bits; the single sentinel value
     * passes through unchanged, as it also does in packedPxToDp.
     */
    default long toPxPacked(long j) {
        if (j != 9205357640488583168L) {
            float pxX = dpToPx(androidx.compose.ui.util.InlineClassHelperKt.unpackFloat1(j));
            float pxY = dpToPx(androidx.compose.ui.util.InlineClassHelperKt.unpackFloat2(j));
            return ((long) Float.floatToRawIntBits(pxX) << 32) | (Float.floatToRawIntBits(pxY) & 4294967295L);
        }
        return 9205357640488583168L;
    }

    default long packedPxToDp(long j) {
        if (j != 9205357640488583168L) {
            return androidx.compose.ui.util.InlineClassHelperKt.packFloats(pxToDp(Float.intBitsToFloat((int) (j >> 32))), pxToDp(Float.intBitsToFloat((int) (j & 4294967295L))));
        }
        return 9205357640488583168L;
    }
}
