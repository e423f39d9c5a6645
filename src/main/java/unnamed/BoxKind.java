package unnamed;

/**
 * What a BoxSpecNode draws: RAISE_BOX (raised items) or RULE (a filled box).
 */
public enum BoxKind {
    RAISE_BOX,
    RULE
}
