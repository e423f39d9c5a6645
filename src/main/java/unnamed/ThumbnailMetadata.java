/*
 * Immutable value holding a single presentation timestamp. Equality and hashing depend only on
 * that timestamp and on the exact class, and toString labels the value with its field name.
 */
package unnamed;

import com.google.common.primitives.Longs;

public final class ThumbnailMetadata implements OptionalPayload {
    public final long presentationTimeUs;

    public ThumbnailMetadata(long presentationTimeUs) {
        this.presentationTimeUs = presentationTimeUs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return this.presentationTimeUs == ((ThumbnailMetadata) obj).presentationTimeUs;
    }

    @Override
    public final int hashCode() {
        // Adds 527 to the Guava long hash, which folds the high and low 32 bits together. For a
        // timestamp of 5 the hash is 5 + 527 = 532.
        return Longs.hashCode(this.presentationTimeUs) + 527;
    }

    @Override
    public final String toString() {
        return "ThumbnailMetadata: presentationTimeUs=" + this.presentationTimeUs;
    }
}
