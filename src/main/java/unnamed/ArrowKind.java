package unnamed;

/**
 * The arrow of an extensible arrow (\xrightarrow, \xmapsto, \xlongequal...).
 */
public enum ArrowKind {
    RIGHT,
    LEFT,
    BOTH,
    HOOK_RIGHT,
    HOOK_LEFT,
    RIGHT_DOUBLE,
    LEFT_DOUBLE,
    BOTH_DOUBLE,
    MAPSTO,
    EQUAL
}
