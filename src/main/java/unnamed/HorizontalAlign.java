package unnamed;

/**
 * How the cells of an alignment environment line up.
 */
public enum HorizontalAlign {
    LEFT,
    CENTER,
    RIGHT
}
