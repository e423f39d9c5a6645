/*
 * Tracks a scroll offset, its allowed range, the last seen bounds and fling state for a scrollable
 * container. Each update call recomputes the range, moves the offset when the bounds change so
 * they come into view, and then clamps the offset. SAVER pairs a save function with a restore
 * function for keeping this state.
 */
package unnamed;

public final class ScrollableLayoutState {
    public static final SaverSpec SAVER = ChatComposables.createPagerState(
            new StateSaveFunction(2, (byte) 0),
            new StateRestoreFunction(10)
    );

    public final MutableFloat viewportSize;
    public final MutableInt index;
    public BoxRect bounds;
    public final MutableFloat offset;
    public final ObjectState flingAnimation;
    public long containerSize;

    public ScrollableLayoutState(Orientation orientation, float initialPosition) {
        this.offset = new MutableFloat(initialPosition);
        this.viewportSize = new MutableFloat(0.0f);
        this.index = new MutableInt(0);
        this.bounds = BoxRect.ZERO;
        this.containerSize = PackedIntSize.ZERO;
        Singletons defaultFling = Singletons.DEFAULT_POLICY;
        this.flingAnimation = new ObjectState(orientation, defaultFling);
    }

    public final void update(Orientation orientation, BoxRect bounds, int density, int itemWidth) {
        MutableFloat offset = this.offset;

        // For example, itemWidth 500 and density 200 give a range of 300.
        float scrollRange = (float) (itemWidth - density);
        this.viewportSize.setValue(scrollRange);

        float oldLower = this.bounds.left;
        float oldUpper = this.bounds.top;
        float newLower = bounds.left;
        float newUpper = bounds.top;

        if (newLower != oldLower || newUpper != oldUpper) {
            boolean isVertical = orientation == Orientation.Vertical;
            // Vertical layouts use top as the leading edge and bottom as the trailing one.
            // Horizontal layouts use left and right.
            if (isVertical) {
                newLower = newUpper;
            }

            float viewportExtent;
            if (isVertical) {
                viewportExtent = bounds.bottom;
            } else {
                viewportExtent = bounds.right;
            }

            float currentScroll = offset.getValue();
            float visibleEnd = currentScroll + (float) density;

            // Shift the offset so the new bounds stay within the visible range.
            float correction = viewportExtent > visibleEnd || newLower < currentScroll && viewportExtent - newLower > (float) density
                    ? viewportExtent - visibleEnd
                    : newLower < currentScroll && viewportExtent - newLower <= (float) density ? newLower - currentScroll : 0.0f;

            // With offset 100 and density 200, the visible end is 300. A trailing edge at 350
            // gives +50. A leading edge at 80 with a trailing edge at 250 spans 170, which is
            // within 200, so it gives -20 and moves the offset to 80.
            offset.setValue(offset.getValue() + correction);
            this.bounds = bounds;
        }

        // Clamping runs even when the bounds did not move, so a smaller range still pulls the
        // offset back inside it.
        offset.setValue(FloatMath.clamp(offset.getValue(), 0.0f, scrollRange));
        this.index.setValue(density);
    }
}
