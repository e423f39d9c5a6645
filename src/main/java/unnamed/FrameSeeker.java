package unnamed;

/**
 * Seeks toward the given target at a long position and reports the result.
 */
public interface FrameSeeker {
    SeekResult seek(SeekTarget target, long position);
}
