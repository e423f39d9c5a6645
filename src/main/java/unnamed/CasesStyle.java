package unnamed;

/**
 * The kind of a cases environment: NORMAL (cases), DISPLAY (dcases), RIGHT (rcases, brace on the right).
 */
public enum CasesStyle {
    NORMAL,
    DISPLAY,
    RIGHT
}
