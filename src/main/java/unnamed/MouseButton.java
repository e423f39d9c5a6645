/*
 * Lists three mouse buttons in the order Left, Middle, Right, which fixes their ordinals as 0, 1
 * and 2.
 */
package unnamed;

public enum MouseButton {
    Left,
    Middle,
    Right;
}
