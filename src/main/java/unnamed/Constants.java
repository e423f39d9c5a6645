/*
 * Holds a shared default OutboxController built with argument 5.
 */
package unnamed;

public abstract class Constants {
    public static final OutboxController DEFAULT_SPEC = new OutboxController(5);
}
