package unnamed;

/**
 * How a fraction is set: NORMAL (\frac), DISPLAY (\dfrac), TEXT (\tfrac), CONTINUED (\cfrac), RULELESS (no rule: \atop, \splitfrac, a zero thickness).
 */
public enum DisplayMode {
    NORMAL,
    DISPLAY,
    TEXT,
    CONTINUED,
    RULELESS
}
