/*
 * Exception that only passes an integer code and the cause to CodedException.
 */
package unnamed;

public final class WrappedException extends CodedException {
    public WrappedException(int i, Exception exc) {
        super(i, exc);
    }
}
