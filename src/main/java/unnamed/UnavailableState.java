/*
 * Value type wrapping a non-null message; its equality, hash and text depend on the message alone.
 */
package unnamed;

public final class UnavailableState implements j51 {
  public final String message;

  public UnavailableState(String message) {
    // getClass throws NullPointerException for a null message before the field is assigned.
    message.getClass();
    this.message = message;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof UnavailableState)) {
      return false;
    }
    UnavailableState other = (UnavailableState) o;
    if (!EqualityKt.g(message, other.message)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    return message.hashCode();
  }

  @Override
  public final String toString() {
    return BidiIsolationKt.l("Unavailable(message=", message, ")");
  }
}
