/*
 * Three edit kinds; ordinals follow declaration order, starting with Insert at 0.
 */
package unnamed;

public enum EditType {
    Insert,

    Delete,

    Replace
}
