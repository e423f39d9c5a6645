/*
 * Immutable value made of a match string, a path and an offset, with equality and hashing over all
 * three.
 */
package unnamed;

public final class MatchItem {
    public final String match;
    public final String path;
    public final int offset;

    public MatchItem(String match, String path, int offset) {
        this.match = match;
        this.path = path;
        this.offset = offset;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof MatchItem) {
                MatchItem matchItem = (MatchItem) obj;
                if (this.match.equals(matchItem.match) && this.path.equals(matchItem.path) && this.offset == matchItem.offset) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines match, path and offset with the multiplier 31 in that order, consistent with
        // equals. A null match or path makes equals and hashCode throw.
        return Integer.hashCode(this.offset) + (this.match.hashCode() * 31 + this.path.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        // The text names the class Item.
        return "Item(match=" + this.match + ", path=" + this.path + ", offset=" + this.offset + ")";
    }
}
