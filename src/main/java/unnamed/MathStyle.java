/*
 * Nine styles: four base ones, CRAMPED on its own, and a cramped counterpart for each base style.
 */
package unnamed;

public enum MathStyle {
    DISPLAY,
    TEXT,
    SCRIPT,
    SCRIPT_SCRIPT,
    CRAMPED,
    CRAMPED_DISPLAY,
    CRAMPED_TEXT,
    CRAMPED_SCRIPT,
    CRAMPED_SCRIPT_SCRIPT;
}
