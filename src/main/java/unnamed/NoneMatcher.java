/*
 * A Guava CharMatcher that rejects every character and uses the name given at construction as its
 * string form; NONE is the shared instance.
 */
package unnamed;

import com.google.common.base.CharMatcher;

public final class NoneMatcher extends CharMatcher {
    public final String description;

    public NoneMatcher(String description) {
        this.description = description;
    }

    public static final NoneMatcher NONE = new NoneMatcher("CharMatcher.none()");


    @Override
    public final boolean matches(char c) {
        return false;
    }

    @Override
    public final java.lang.String toString() {
        return this.description;
    }
}
