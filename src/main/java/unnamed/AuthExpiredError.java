/*
 * Error value for an expired authentication token, carrying a fixed message. Equality and hash
 * code depend only on that message, so any two instances compare equal.
 */
package unnamed;

public final class AuthExpiredError implements ApiError {
    public final String message;

    public AuthExpiredError() {
        this.message = "Authentication token has expired. Please log in again.";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Other ApiError types never equal this one, even when their message is the same.
        if (obj instanceof AuthExpiredError) {
            AuthExpiredError authExpiredError = (AuthExpiredError) obj;
            return this.message.equals(authExpiredError.message);
        }
        return false;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }

    @Override
    public final int hashCode() {
        return this.message.hashCode();
    }

    @Override
    public final String toString() {
        return "AuthExpired(message=" + message + ")";
    }
}
