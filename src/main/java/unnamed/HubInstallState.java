/*
 * Two-value state, INSTALLED or HUB, with ordinals 0 and 1 in that order.
 */
package unnamed;

public enum HubInstallState {
    INSTALLED,
    HUB
}
