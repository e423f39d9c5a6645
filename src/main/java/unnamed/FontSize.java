package unnamed;

/**
 * A size switch, from \tiny to \Huge.
 */
public enum FontSize {
    TINY,
    SCRIPT_SIZE,
    FOOTNOTE_SIZE,
    SMALL,
    NORMAL_SIZE,
    LARGE,
    LARGE_2,
    LARGE_3,
    HUGE,
    HUGE_2
}
