/*
 * Immutable pair of an integer index and an okio ByteString value.
 */
package unnamed;

import okio.ByteString;

public final class IndexedEntry {
    public final int index;
    public final ByteString value;

    public IndexedEntry(int i, ByteString value) {
        this.index = i;
        this.value = value;
    }
}
