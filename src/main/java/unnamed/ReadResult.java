/*
 * Carries one a24 value as a result object whose equality and hash follow that value, including
 * null: two instances holding null are equal and both hash to 0.
 */
package unnamed;

public final class ReadResult {
    public final a24 response;

    public ReadResult(a24 response) {
        this.response = response;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof ReadResult) && NullableStrings.equal(this.response, ((ReadResult) obj).response);
    }

    @Override
    public final int hashCode() {
        a24 response = this.response;
        return response == null ? 0 : response.hashCode();
    }

    @Override
    public final String toString() {
        // The text always shows request=null, because response is the only stored field.
        return "ReadResult(request=null, response=" + this.response + ")";
    }
}
