package unnamed;

/**
 * Which extent \smash removes: TOP (height), BOTTOM (depth) or BOTH.
 */
public enum Alignment {
    TOP,
    BOTTOM,
    BOTH
}
