/*
 * Value type for a video media block holding a uri and alt text. equals, hashCode and toString
 * each cover both fields, and the constructor null-checks alt.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class VideoEmbed implements MediaBlock {
    public final String uri;
    public final String alt;

    public VideoEmbed(String uri, String alt) {
        alt.getClass();
        this.uri = uri;
        this.alt = alt;
    }

    @Override
    public final boolean equals(Object p0) {
        if (this == p0) {
            return true;
        }
        if (p0 instanceof VideoEmbed) {
            VideoEmbed other = (VideoEmbed) p0;
            if (this.uri.equals(other.uri) && Intrinsics.areEqual(this.alt, other.alt)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.uri.hashCode();
        // The hash is 31 * uri.hashCode() + alt.hashCode(), matching equals on both fields.
        return this.alt.hashCode() + (hashCode * 31);
    }

    @Override
    public final String toString() {
        return "Video(uri=" + this.uri + ", alt=" + this.alt + ")";
    }
}
