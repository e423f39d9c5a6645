/*
 * Enumerates ten font variants for math text.
 */
package unnamed;

public enum MathFontVariant {
    BOLD,
    BOLD_SYMBOL,
    ITALIC,
    ROMAN,
    SANS_SERIF,
    MONOSPACE,
    BLACKBOARD_BOLD,
    FRAKTUR,
    SCRIPT,
    CALLIGRAPHIC
}
