package unnamed;

public final class IndexedEntry {
    public final int index;
    public final Object value;

    /**
     * Pairs a position with its payload; both are fixed at construction.
     */
    public IndexedEntry(int i, Object value) {
        this.index = i;
        this.value = value;
    }
}
