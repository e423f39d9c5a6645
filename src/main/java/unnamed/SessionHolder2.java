/*
 * Holds a ShapeSpec that each new instance creates for itself.
 */
package unnamed;

public final class SessionHolder2 {

    public final ShapeSpec shape = new ShapeSpec();
}
