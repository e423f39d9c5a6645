/*
 * Enumerates three theme variants, with ordinals 0 to 2 in declared order.
 */
package unnamed;

public enum ThemeVariant {
    FULL,
    DARK_ONLY,
    LIGHT_ONLY
}
