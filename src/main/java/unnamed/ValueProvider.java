package unnamed;

/**
 * A value source whose current value is read through get.
 */
public interface ValueProvider extends ValueSource, ClickAction {
    Object get();
}
