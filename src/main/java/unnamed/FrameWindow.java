/*
 * Immutable value holding a start, an end and an enabled flag; the constructor stores them without
 * any checks.
 */
package unnamed;

public final class FrameWindow {
    public final long startMs;
    public final long endMs;
    public final boolean enabled;

    public FrameWindow(long startMs, long endMs, boolean enabled) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.enabled = enabled;
    }
}
