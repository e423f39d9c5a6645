package unnamed;

public interface DensityConverter {
    /**
     * Pixels per dp. The dp/px conversions below multiply or divide by it.
     */
    float getDensity();

    float getFontScale();

    /**
     * For example, density 2.5 turns 10 dp into 25 px.
     */
    default float dpToPx(float f) {
        return getDensity() * f;
    }

    default int roundToPxInt(float f) {
        float fDpToPx = dpToPx(f);
        // Both positive and negative infinity map to Integer.MAX_VALUE.
        if (Float.isInfinite(fDpToPx)) {
            return Integer.MAX_VALUE;
        }
        return Math.round(fDpToPx);
    }

    default float pxToDp(float f) {
        return f / getDensity();
    }

    default long dpToSp(float f) {
        float[] curve = FontScaleConverters.CONVERSION_CURVE;
        // Non-linear font scaling is used from this font scale on.
        if (getFontScale() >= 1.03F) {
            FontScaleConverter converter = FontScaleConverters.curveFor(getFontScale());
            // 4294967296L is the same unit type that spToPxFloat requires for Sp. When no curve
            // exists for the scale, this falls back to linear division.
            return TextUnitBuilder.pack(converter != null ? converter.convertFromPx(f) : f / getFontScale(), 4294967296L);
        }
        // Below 1.03 the scaling is linear. For example, scale 1.0 turns 14 into 14 sp.
        return TextUnitBuilder.pack(f / getFontScale(), 4294967296L);
    }

    default float spToPxFloat(long j) {
        if (!TextUnitUtils.sameType(TextUnitValues.typeOf(j), 4294967296L)) {
            ErrorLogger.fail("Only Sp can convert to Px");
        }
        float[] curve = FontScaleConverters.CONVERSION_CURVE;
        if (getFontScale() >= 1.03F) {
            FontScaleConverter converter = FontScaleConverters.curveFor(getFontScale());
            if (converter == null) {
                float fValueOf = TextUnitValues.valueOf(j);
                return getFontScale() * fValueOf;
            }
            return converter.convertToSp(TextUnitValues.valueOf(j));
        }
        float fValueOf = TextUnitValues.valueOf(j);
        return getFontScale() * fValueOf;
    }

    default int spToPxRound(long j) {
        return Math.round(spToPxValue(j));
    }

    default float spToPxValue(long j) {
        if (!TextUnitUtils.sameType(TextUnitValues.typeOf(j), 4294967296L)) {
            ErrorLogger.fail("Only Sp can convert to Px");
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

    default long toPxPacked(long j) {
        // The sentinel value passes through unchanged. Any other value holds x in the high 32 bits
        // and y in the low 32 bits, each converted separately.
        if (j != 9205357640488583168L) {
            float fDpToPx = dpToPx(Offsets.unpackX(j));
            float fDpToPx2 = dpToPx(Offsets.unpackY(j));
            return ((long) Float.floatToRawIntBits(fDpToPx) << 32) | (Float.floatToRawIntBits(fDpToPx2) & 4294967295L);
        }
        return 9205357640488583168L;
    }

    default long packedPxToDp(long j) {
        if (j != 9205357640488583168L) {
            return ChatComposables.packFloats(pxToDp(Float.intBitsToFloat((int) (j >> 32))), pxToDp(Float.intBitsToFloat((int) (j & 4294967295L))));
        }
        return 9205357640488583168L;
    }
}
