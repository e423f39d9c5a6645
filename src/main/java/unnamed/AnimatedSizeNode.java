/*
 * Layout modifier node that animates the size it reports toward its content's size. In the
 * lookahead pass it stores the incoming constraints and the measured size. In the main pass it
 * measures with the stored constraints, then reports the animation's current size clamped to the
 * incoming constraints, and it launches a new animation coroutine when the target changes or a
 * stopped animation sits off target. The animation lives in anchorState, which onReset clears, and
 * onAttach forgets the stored lookahead data.
 */
package unnamed;

public final class AnimatedSizeNode extends ModifierNode {
    /**
     * Becomes true once a lookahead pass has stored constraints; until then the main pass measures
     * with the incoming constraints.
     */
    public boolean hasTarget;
    public SizeAnimationSpec measureState;
    /**
     * Size from the last lookahead pass; while it holds the sentinel set in the constructor and
     * onAttach, the main pass targets its own measured size.
     */
    public long lastSize;
    public long constraints;
    public final MutableState anchorState;

    public AnimatedSizeNode(SizeAnimationSpec measureState) {
        super(1);
        this.measureState = measureState;
        this.lastSize = -9223372034707292160L;
        this.constraints = ConstraintPacker.create(0, 0, 0, 0, 15);
        this.anchorState = Utils.mutableStateOf(null);
    }

    @Override
    public final void onAttach() {
        this.lastSize = -9223372034707292160L;
        this.hasTarget = false;
    }

    @Override
    public final void onReset() {
        this.anchorState.setValue(null);
    }

    @Override
    public final MeasureResult measure(MeasureScope scope, Measurable measurable, long incoming) {
        Placeable placeable;
        if (scope.isLookingAhead()) {
            this.constraints = incoming;
            this.hasTarget = true;
            placeable = measurable.measure(incoming);
        } else {
            placeable = measurable.measure(this.hasTarget ? this.constraints : incoming);
        }
        // Width in the high 32 bits, height in the low 32 bits.
        long measuredSize = (placeable.height & 4294967295L) | (((long) placeable.width) << 32);
        long size = measuredSize;
        if (!scope.isLookingAhead()) {
            long targetSize = !IntSize.isEqual(this.lastSize, -9223372034707292160L) ? this.lastSize : measuredSize;
            MutableState state = this.anchorState;
            AnimData data = (AnimData) state.getValue();
            if (data != null) {
                Animatable animatable = data.animatable;
                // A restart is also needed when the animation has stopped without reaching the
                // target, not only when the target changed.
                boolean needsRestart = !(IntSize.isEqual(targetSize, ((IntSize) animatable.currentValue()).packedValue) || animatable.isRunning());
                if (!IntSize.isEqual(targetSize, ((IntSize) animatable.targetState.getValue()).packedValue) || needsRestart) {
                    // startSize records the current value, so the new animation begins where the
                    // old one stands.
                    data.startSize = ((IntSize) animatable.currentValue()).packedValue;
                    Coroutines.launch(getCoroutineScope(), null, new ChatDelegateCoroutine(data, targetSize, this, null, 5), 3);
                }
            } else {
                // On the first main pass the animation is created already at the target, so
                // nothing moves at first.
                data = new AnimData(new Animatable(new IntSize(targetSize), VectorConverters.INT_SIZE, new IntSize(4294967297L), 8), targetSize);
            }
            state.setValue(data);
            // The reported size is the animation's current value clamped to the incoming
            // constraints, not the measured size.
            size = ConstraintPacker.constrain(incoming, ((IntSize) data.animatable.currentValue()).packedValue);
        } else {
            this.lastSize = measuredSize;
        }
        int width = (int) (size >> 32);
        int height = (int) (size & 4294967295L);
        SizePlacement placement = new SizePlacement(this, measuredSize, width, height, scope, placeable);
        return scope.layout(width, height, EmptyMap.INSTANCE, placement);
    }
}
