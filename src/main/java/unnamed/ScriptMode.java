package unnamed;

/**
 * How a binomial is set: NORMAL (\binom), TEXT (\tbinom), DISPLAY (\dbinom).
 */
public enum ScriptMode {
    NORMAL,
    TEXT,
    DISPLAY
}
