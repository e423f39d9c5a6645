/*
 * Value key for a requested typeface, made of family, weight, style, synthesis and cache key, with
 * equality, hashing and a readable form all built from these five fields.
 */
package unnamed;

import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import kotlin.jvm.internal.Intrinsics;

public final class TypefaceRequest {
    public final FontFamily fontFamily;
    public final FontWeight fontWeight;
    public final int fontStyle;
    public final int fontSynthesis;
    public final Object resourceLoaderCacheKey;

    public TypefaceRequest(FontFamily fontFamilyHolder, FontWeight fontWeights, int fontStyle, int fontSynthesis, Object resourceLoaderCacheKey) {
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
        // All five fields must match; family and cache key may be null on either side.
        return Intrinsics.areEqual(this.fontFamily, typefaceRequest.fontFamily) && Intrinsics.areEqual(this.fontWeight, typefaceRequest.fontWeight) && this.fontStyle == typefaceRequest.fontStyle && this.fontSynthesis == typefaceRequest.fontSynthesis && Intrinsics.areEqual(this.resourceLoaderCacheKey, typefaceRequest.resourceLoaderCacheKey);
    }

    @Override
    public final int hashCode() {
        FontFamily fontFamilyHolder = this.fontFamily;
        // The hash uses multiplier 31; a null family or cache key counts as 0 and the weight adds
        // its numeric value, so fontWeight must not be null. Example: null family, weight 400,
        // style 0, synthesis 1 and null key give ((0+400)*31+0)*31 = 384400, then (384400+1)*31 =
        // 11916431.
        int hashCode = (fontFamilyHolder == null ? 0 : fontFamilyHolder.hashCode()) * 31;
        int weight = this.fontWeight.getWeight();
        int styleHash = ((hashCode + weight) * 31 + Integer.hashCode(this.fontStyle)) * 31;
        int synthesis = this.fontSynthesis;
        int synthesisHash = (styleHash + Integer.hashCode(synthesis)) * 31;
        Object cacheKey = this.resourceLoaderCacheKey;
        return synthesisHash + (cacheKey != null ? cacheKey.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Style 0 prints Normal and 1 Italic; synthesis 0 prints None, 1 Weight, 2 Style and 65535
        // All; any other value prints Invalid.
        String fontStyle = this.fontStyle == 0 ? "Normal" : this.fontStyle == 1 ? "Italic" : "Invalid";
        int fontSynthesis = this.fontSynthesis;
        String synthesis = fontSynthesis == 0 ? "None" : fontSynthesis == 1 ? "Weight" : fontSynthesis == 2 ? "Style" : fontSynthesis == 65535 ? "All" : "Invalid";
        StringBuilder sb = new StringBuilder("TypefaceRequest(fontFamily=");
        sb.append(this.fontFamily);
        sb.append(", fontWeight=");
        sb.append(this.fontWeight);
        sb.append(", fontStyle=");
        sb.append(fontStyle).append(", fontSynthesis=").append(synthesis).append(", resourceLoaderCacheKey=");
        sb.append(this.resourceLoaderCacheKey);
        sb.append(')');
        return sb.toString();
    }
}
