/*
 * Wraps a LoadError as a LoadResult. Equality compares the wrapped error by reference, and
 * toString renders it as Invalid(error=...).
 */
package unnamed;

public final class ErrorResult implements LoadResult {
    public final LoadError error;

    public ErrorResult(LoadError loadError) {
        this.error = loadError;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof ErrorResult) && this.error == ((ErrorResult) obj).error;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Throws NullPointerException when the wrapped error is null.
        return this.error.hashCode();
    }

    @Override
    public final String toString() {
        return "Invalid(error=" + this.error + ")";
    }
}
