package unnamed;

/**
 * A token put into a macro body by the engine itself rather than read from the formula (the
 * bracketing of a declared operator's name). It carries no characters, so \csname skips it.
 */
public interface MarkerToken {
}
