/*
 * IllegalArgumentException subtype that only passes its message up.
 */
package unnamed;

public final class InvalidArgumentException extends IllegalArgumentException {

   public InvalidArgumentException(String message) {
      super(message);
   }
}
