/*
 * An immutable value holder: each change makes a new instance through the static copy, and equals,
 * hashCode and toString cover all four fields.
 */
package unnamed;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * The config defaults screen's state: the defaults as flattened key and value pairs, whether they
 * are loading, the last error and the key whose detail is open.
 */
public final class DefaultsUiState {
    public final String errorMessage;
    public final String selectedKey;
    public final List defaults;
    public final boolean isLoading;

    public DefaultsUiState(String errorMessage, String selectedKey, List defaults, boolean isLoading) {
        this.errorMessage = errorMessage;
        this.selectedKey = selectedKey;
        this.defaults = defaults;
        this.isLoading = isLoading;
    }

    /** A set mask bit keeps the old field: 1 isLoading, 2 defaults, 4 errorMessage, 8 selectedKey. */
    public static DefaultsUiState copy(DefaultsUiState state, boolean isLoading, List defaults, String errorMessage, String selectedKey, int mask) {
        // copy's arguments come in a different order from the constructor's. Example: copy(state,
        // true, null, null, null, 14) keeps defaults, errorMessage and selectedKey (2+4+8) and
        // only sets isLoading to true; mask 0 takes all four new values, so nulls passed then are
        // stored.
        if ((mask & 1) != 0) {
            isLoading = state.isLoading;
        }
        if ((mask & 2) != 0) {
            defaults = state.defaults;
        }
        if ((mask & 4) != 0) {
            errorMessage = state.errorMessage;
        }
        if ((mask & 8) != 0) {
            selectedKey = state.selectedKey;
        }
        return new DefaultsUiState(errorMessage, selectedKey, defaults, isLoading);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DefaultsUiState)) {
            return false;
        }
        DefaultsUiState o = (DefaultsUiState) other;
        // The defaults lists compare with List.equals, so two states with equal entries in the
        // same order are equal.
        return this.isLoading == o.isLoading && Intrinsics.areEqual(this.defaults, o.defaults) && Intrinsics.areEqual(this.errorMessage, o.errorMessage) && Intrinsics.areEqual(this.selectedKey, o.selectedKey);
    }

    @Override
    public final int hashCode() {
        int h = this.errorMessage == null ? 0 : this.errorMessage.hashCode();
        h = h * 31 + (this.selectedKey == null ? 0 : this.selectedKey.hashCode());
        // defaults must not be null here, since its hashCode is called directly, while both
        // strings may be null.
        h = h * 31 + this.defaults.hashCode();
        return h * 31 + Boolean.hashCode(this.isLoading);
    }

    @Override
    public final String toString() {
        return "DefaultsUiState(errorMessage=" + this.errorMessage + ", selectedKey=" + this.selectedKey + ", defaults=" + this.defaults + ", isLoading=" + this.isLoading + ")";
    }
}
