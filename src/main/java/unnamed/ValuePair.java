/*
 * Immutable pair of seek points with value equality, a hash built from both, and a bracketed
 * string that shows one point when both are equal.
 */
package unnamed;

import androidx.media3.extractor.SeekPoint;

public final class ValuePair {
    public final SeekPoint second;
    public final SeekPoint first;

    public ValuePair(SeekPoint first, SeekPoint second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) { return true; }
        if (other != null && this.getClass() == other.getClass()) {
            ValuePair vp = (ValuePair) other;
            // Null fields would throw here, since equals is called on them directly.
            return this.first.equals(vp.first) && this.second.equals(vp.second);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash is first * 31 + second, so swapping the two points generally changes it.
        return first.hashCode() * 31 + second.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("[");
        sb.append(first);
        // Equal points print as "[a]"; different ones print as "[a, b]".
        return sb.append(first.equals(second) ? "" : ", " + second).append("]").toString();
    }
}
