package unnamed;

/**
 * Reading direction of a DirectedText; the LTR and RTL environments choose it. DirectedText labels
 * ordinal 0 right-to-left and ordinal 1 left-to-right, so the order matters.
 */
public enum Direction {
    RTL,
    LTR
}
