package unnamed;

/**
 * Value key for a typeface lookup. Two requests are equal only when all five fields match, and
 * hashCode uses those same fields.
 */
public final class TypefaceRequest {
    public final FontFamilyHolder fontFamily;
    public final FontWeights fontWeight;
    public final int fontStyle;
    public final int fontSynthesis;
    public final Object resourceLoaderCacheKey;

    public TypefaceRequest(FontFamilyHolder fontFamilyHolder, FontWeights fontWeights, int fontStyle, int fontSynthesis, Object resourceLoaderCacheKey) {
        this.fontFamily = fontFamilyHolder;
        this.fontWeight = fontWeights;
        this.fontStyle = fontStyle;
        this.fontSynthesis = fontSynthesis;
        this.resourceLoaderCacheKey = resourceLoaderCacheKey;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TypefaceRequest)) {
            return false;
        }
        TypefaceRequest typefaceRequest = (TypefaceRequest) obj;
        return EqualityKt.equal(this.fontFamily, typefaceRequest.fontFamily) && EqualityKt.equal(this.fontWeight, typefaceRequest.fontWeight) && this.fontStyle == typefaceRequest.fontStyle && this.fontSynthesis == typefaceRequest.fontSynthesis && EqualityKt.equal(this.resourceLoaderCacheKey, typefaceRequest.resourceLoaderCacheKey);
    }

    @Override
    public final int hashCode() {
        FontFamilyHolder fontFamilyHolder = this.fontFamily;
        // A null family hashes as 0. fontWeight is dereferenced directly, so it must not be null
        // when hashing.
        int hashCode = (fontFamilyHolder == null ? 0 : fontFamilyHolder.hashCode()) * 31;
        int weight = this.fontWeight.weight;
        int styleHash = RecomposeHelper.combine(this.fontStyle, (hashCode + weight) * 31, 31);
        int synthesis = this.fontSynthesis;
        int synthesisHash = RecomposeHelper.combine(synthesis, styleHash, 31);
        Object cacheKey = this.resourceLoaderCacheKey;
        // A null cache key adds 0.
        return synthesisHash + (cacheKey != null ? cacheKey.hashCode() : 0);
    }

    @Override
    public final String toString() {
        String fontStyle = SpanDecoration.styleName(this.fontStyle);
        int fontSynthesis = this.fontSynthesis;
        // Only synthesis values 0, 1, 2 and 65535 have names; any other value, such as 3, prints
        // Invalid.
        String synthesis = fontSynthesis == 0 ? "None" : fontSynthesis == 1 ? "Weight" : fontSynthesis == 2 ? "Style" : fontSynthesis == 65535 ? "All" : "Invalid";
        StringBuilder sb = new StringBuilder("TypefaceRequest(fontFamily=");
        sb.append(this.fontFamily);
        sb.append(", fontWeight=");
        sb.append(this.fontWeight);
        sb.append(", fontStyle=");
        RecomposeHelper.appendFields(sb, fontStyle, ", fontSynthesis=", synthesis, ", resourceLoaderCacheKey=");
        sb.append(this.resourceLoaderCacheKey);
        sb.append(')');
        return sb.toString();
    }
}
