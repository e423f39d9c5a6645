package unnamed;

/**
 * Width of a fixed math space: \! is NEGATIVE_THIN, \, THIN, \: MEDIUM, \; THICK, an escaped space NORMAL, \quad QUAD, \qquad QQUAD.
 */
public enum SpaceWidth {
    NEGATIVE_THIN,
    THIN,
    MEDIUM,
    THICK,
    NORMAL,
    QUAD,
    QQUAD
}
