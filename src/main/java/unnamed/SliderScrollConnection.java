/*
 * Feeds nested scroll and fling events into a slider model and reports back how much of each was
 * consumed. Scroll deltas are read from the y half of a packed offset, passed through the model's
 * coerce, and stored in its value holder. The change from the previous value is then returned as a
 * vertical offset. Pre-scroll acts only on negative deltas from source 1, while post-scroll acts
 * on any delta from source 1; other sources consume nothing.
 */
package unnamed;

public final class SliderScrollConnection implements NestedScrollConnection {
    public final SliderState state;
    public final ComposeValue onChange;

    public SliderScrollConnection(SliderState state, ComposeValue onChange) {
        this.state = state;
        this.onChange = onChange;
    }

    /**
     * Reports the x part of the remaining velocity to onChange and claims all of it.
     */
    @Override
    public final Object onPostFling(long consumed, long available, Continuation continuation) {
        float velocity = Velocity.xOf(available);
        Float boxed = new Float(velocity);
        onChange.invoke(boxed);
        return new Velocity(available);
    }

    /**
     * Reports and consumes the velocity only when it is negative and the model value is above its
     * range end; otherwise it consumes nothing by returning a zero velocity.
     */
    @Override
    public final Object onPreFling(long available, Continuation continuation) {
        float velocity = Velocity.xOf(available);
        SliderState state = this.state;
        float value = state.model.getValue();
        float end = state.model.getRange().getEnd();
        if (velocity < 0.0F && value > end) {
            Float boxed = new Float(velocity);
            onChange.invoke(boxed);
        } else {
            available = 0L;
        }
        return new Velocity(available);
    }

    @Override
    public final long onPreScroll(int source, long available) {
        // The low 32 bits of a packed offset hold its y value.
        float delta = Float.intBitsToFloat((int) (available & 0xffffffffL));
        float zero = 0.0F;
        if (delta < 0.0F && source == 1) {
            SliderModel model = state.model;
            float newValue = model.coerce(delta);
            FloatHolder holder = model.valueHolder;
            // A NaN stored value counts as 0, so NaN before and 5 after reports 5 consumed, while
            // 3 before and 5 after reports 2.
            float previous = !Float.isNaN(holder.getOrNaN()) ? holder.getOrNaN() : zero;
            holder.set(newValue);
            return verticalOffset(newValue - previous);
        }
        return 0L;
    }

    // Packs (0, y) into an offset: x in the high 32 bits, y in the low 32 bits.
    public final long verticalOffset(float y) {
        // For example, y = 1.0 gives 0x000000003F800000, because 0.0 has all-zero bits and leaves
        // the high word 0.
        long x = Float.floatToRawIntBits(0.0F);
        return Float.floatToRawIntBits(y) & 0xffffffffL | x << 32;
    }

    @Override
    public final long onPostScroll(int source, long consumed, long available) {
        if (source == 1) {
            SliderModel model = state.model;
            float newValue = model.coerce(Float.intBitsToFloat((int) (0xffffffffL & available)));
            FloatHolder holder = model.valueHolder;
            float previous = Float.isNaN(holder.getOrNaN()) ? 0.0F : holder.getOrNaN();
            holder.set(newValue);
            return verticalOffset(newValue - previous);
        }
        return 0L;
    }
}
