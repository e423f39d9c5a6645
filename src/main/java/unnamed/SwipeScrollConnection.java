/*
 * Builds a pull offset in dragState from positive vertical deltas. Once the offset reaches the
 * configured threshold, it fires feedback and the onThreshold callback. It never consumes scroll:
 * the result is always 0.
 */
package unnamed;

public final class SwipeScrollConnection implements NestedScrollConnection {
    public final FeedbackHandler feedback;
    public final DragState dragState;
    public final Dimensions config;
    public final ComposeProvider enabled;
    public final ComposeProvider onThreshold;

    public SwipeScrollConnection(FeedbackHandler feedback, DragState dragState, Dimensions config, ComposeProvider enabled, ComposeProvider onThreshold) {
        this.feedback = feedback;
        this.dragState = dragState;
        this.config = config;
        this.enabled = enabled;
        this.onThreshold = onThreshold;
    }

    @Override
    public final long consumeScroll(int source, long available) {
        FeedbackHandler feedbackHandler = this.feedback;
        // The low 32 bits of available carry the vertical delta as float bits, and source 1 is
        // treated as a fling throughout.
        if (source == 1 && Float.intBitsToFloat((int) (available & 0xffffffffL)) > 0.0f) {
            feedbackHandler.perform();
        }
        int thresholdDp = this.config.thresholdDp();
        float delta = Float.intBitsToFloat((int) (available & 0xffffffffL));
        boolean isFling = source == 1;
        boolean booleanValue = ((Boolean) this.enabled.getValue()).booleanValue();
        DragState dragState = this.dragState;
        dragState.getClass();
        if (isFling && delta < 0.0f) {
            // A negative fling delta restarts the pull from zero.
            dragState.offset = 0.0f;
        }
        // Non-fling scrolls only continue a pull already under way, and nothing accumulates after
        // the threshold has fired.
        if (!(delta <= 0.0f) && booleanValue && !dragState.thresholdReached && (isFling || dragState.offset != 0.0f)) {
            float accumulated = dragState.offset + delta;
            dragState.offset = accumulated;
            // E.g. threshold 80, offset 70 and delta 15 give 85, which fires feedback and
            // onThreshold once.
            if (!(accumulated < thresholdDp)) {
                dragState.thresholdReached = true;
                feedbackHandler.perform();
                ((Callback) this.onThreshold.getValue()).invoke();
            }
        }
        return 0;
    }
}
