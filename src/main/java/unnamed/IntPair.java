/*
 * Immutable pair of ints with value equality; it prints as first(second), e.g. 5(7).
 */
package unnamed;

public class IntPair {
    public final int first;
    public final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (!(obj instanceof IntPair)) {
            return false;
        }
        IntPair intPair = (IntPair) obj;
        return this.first == intPair.first && this.second == intPair.second;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // XOR is symmetric, so (1, 2) and (2, 1) both hash to 3, while equal pairs always hash
        // alike.
        return this.second ^ this.first;
    }

    @Override // java.lang.Object
    public final String toString() {
        return this.first + "(" + this.second + ")";
    }
}
