package unnamed;

/**
 * Half-open span [start, end) of the formula source that a token or math node came from. Compared
 * by value, so two nodes built from the same place compare equal.
 */
public final class SourceRange {
    /** Range used where a position is needed but none is known, e.g. the end marker of a copy. */
    public static final SourceRange EMPTY = new SourceRange(0, 0);

    public final int start;
    public final int end;

    public SourceRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SourceRange)) {
            return false;
        }
        SourceRange other = (SourceRange) obj;
        return this.start == other.start && this.end == other.end;
    }

    @Override
    public int hashCode() {
        return this.start * 31 + this.end;
    }

    @Override
    public String toString() {
        return "SourceRange(start=" + this.start + ", end=" + this.end + ")";
    }
}
