/*
 * v() casts the delegate to du3 and returns its m.z, so any other f44 throws ClassCastException.
 */
package unnamed;

public final class FlagSource implements c94 {
  public static final xi3 DEFAULT_FLAG = new xi3(27);

  public final f44 delegate;

  public FlagSource(f44 delegate) {
    this.delegate = delegate;
  }

  @Override
  public final boolean v() {
    return ((du3) delegate).m.z;
  }
}
