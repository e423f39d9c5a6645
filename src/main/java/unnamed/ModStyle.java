package unnamed;

/**
 * How a ModOperator is written: \bmod as "mod", \pmod{x} as "(mod x)", \mod{x} as "mod x". The
 * ordinal picks the form, so the order matters.
 */
public enum ModStyle {
    BMOD,
    PMOD,
    MOD
}
