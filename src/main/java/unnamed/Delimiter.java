/*
 * Enumerates six delimiter kinds, PLAIN through DOUBLE_VBAR, in declaration order.
 */
package unnamed;

public enum Delimiter {
    PLAIN,
    PAREN,
    BRACKET,
    BRACE,
    VBAR,
    DOUBLE_VBAR;

}
