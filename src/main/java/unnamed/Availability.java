/*
 * Contract for something that reports whether it is available and yields an Outcome.
 */
package unnamed;

public interface Availability {
    boolean isAvailable();

    Outcome getResult();
}
