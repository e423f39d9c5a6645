/*
 * Passes each delta to the tracker's onDelta function and records the sign of the consumed amount
 * in two boolean states.
 */
package unnamed;

public final class ValueTracker implements DeltaConsumer {
    public final ScrollDirectionState tracker;

    public ValueTracker(ScrollDirectionState tracker) {
        this.tracker = tracker;
    }

    @Override
    public final float apply(float delta) {
        // NaN returns 0 without calling onDelta or touching either state.
        if (Float.isNaN(delta)) {
            return 0.0F;
        }
        ScrollDirectionState tracker = this.tracker;
        float consumed = ((Number) tracker.onDelta.invoke(delta)).floatValue();
        // A consumed amount of 5 sets movedForward only, -5 sets movedBackward only, and 0 clears
        // both.
        tracker.movedForward.setValue(consumed > 0.0F);
        tracker.movedBackward.setValue(consumed < 0.0F);
        return consumed;
    }
}
