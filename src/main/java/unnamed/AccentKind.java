package unnamed;

/**
 * The accent of an AccentNode.
 */
public enum AccentKind {
    HAT,
    TILDE,
    OVERLINE,
    UNDERLINE,
    DOT,
    DDOT,
    DDDOT,
    VEC,
    OVERBRACE,
    UNDERBRACE,
    WIDEHAT,
    OVERRIGHTARROW,
    OVERLEFTARROW,
    CANCEL,
    BCANCEL,
    XCANCEL,
    GRAVE,
    ACUTE,
    CHECK,
    BREVE,
    RING,
    OVERBRACKET,
    UNDERBRACKET,
    WIDECHECK,
    OVERLEFTRIGHTARROW,
    UNDERLEFTARROW,
    UNDERRIGHTARROW,
    OVERPAREN,
    UNDERPAREN
}
