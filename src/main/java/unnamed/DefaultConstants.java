/*
 * Exposes one public float constant whose value comes from br.O.
 */
package unnamed;

public abstract class DefaultConstants {

   public static final float DEFAULT_VALUE = br.O;
}
