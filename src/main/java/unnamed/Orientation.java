/*
 * Two layout axes; Vertical is declared first, so it has ordinal 0 and Horizontal has ordinal 1.
 */
package unnamed;

public enum Orientation {
    Vertical,
    Horizontal;

    Orientation() {}
}
