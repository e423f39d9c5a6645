/*
 * Layout modifier node that sizes its child as a square thumb and animates the thumb's size and
 * offset toward targets derived from the vertical and pressed states. Each measure computes both
 * targets and launches a ThumbAnimation for whichever target differs from its animatable's current
 * target. It then lays the child out at the animated size and hands the offset to a
 * PlacementLambda. onAttach starts a separate NodeCoroutine in the node's scope.
 */
package unnamed;

public final class SliderNode extends ModifierNode implements LayoutModifierNode2 {

    public boolean isVertical;
    public CoroutineHolder focusState;
    public InteractionSource interactionSource;
    public float startPosition;
    public float endPosition;
    public boolean isPressed;
    public AnimatedFloat leadingOffset;
    public AnimatedFloat trailingOffset;

    @Override
    public final boolean isOpaque() {
        return false;
    }

    @Override
    public final void onAttach() {
        CoroutineBuilders.launch(this.coroutineScope(), null, new NodeCoroutine(this, null, 5), 3);
    }

    /**
     * Measures and lays out the modifier node's content.
     */
    @Override
    public final MeasureResult measure(RequestFactory measureScope, Measurable measurable, long constraints) {
        float endPadding = UnlockComposables.THUMB_INSET;
        // True only when the child reports nonzero maximum intrinsic width and height under the
        // given constraints; when false and not pressed, the small thumb size is used.
        boolean horizontal = measurable.maxIntrinsicWidth(ConstraintsUtil.maxHeight(constraints)) != 0
                && measurable.maxIntrinsicHeight(ConstraintsUtil.maxWidth(constraints)) != 0;
        float thumbSize = measureScope.toPx(this.isVertical
                ? UnlockComposables.PRESSED_THUMB_SIZE
                : (!horizontal && !this.isPressed ? ThumbDimensions.SMALL_THUMB_SIZE : ThumbDimensions.THUMB_SIZE));
        AnimatedFloat trailingThumbOffsetPx = this.trailingOffset;
        // The child is sized by trailingOffset's current animated value, truncated to int, or by
        // thumbSize before that animatable exists; 23.7 px becomes 23.
        int thumbSizePx = (int) (trailingThumbOffsetPx != null
                ? ((Number) trailingThumbOffsetPx.currentValue()).floatValue()
                : thumbSize);
        if (thumbSizePx < 0) {
            Preconditions.fail("width and height must be >= 0");
        }
        Placeable trackPlaceable = measurable.measure(ConstraintPacker.pack(thumbSizePx, thumbSizePx, thumbSizePx, thumbSizePx));
        // The default offset centres the thumb within the track height, converted back to px.
        float trackStart = measureScope.toPx(
                (ThumbDimensions.TRACK_HEIGHT - measureScope.toDp(thumbSize)) / 2.0f);
        float targetTrailingOffsetPx = measureScope.toPx(
                ThumbDimensions.TRACK_WIDTH - ThumbDimensions.THUMB_SIZE - ThumbDimensions.TRACK_INSET);
        // Vertical and pressed gives the target minus the inset, vertical alone gives the inset,
        // and pressed alone gives the target; otherwise the centred value is kept.
        boolean vertical = this.isVertical;
        if (vertical && this.isPressed) {
            trackStart = targetTrailingOffsetPx - measureScope.toPx(endPadding);
        } else if (vertical && !this.isPressed) {
            trackStart = measureScope.toPx(endPadding);
        } else if (this.isPressed) {
            trackStart = targetTrailingOffsetPx;
        }
        AnimatedFloat trailingThumbOffsetPxAnimatable = this.trailingOffset;
        Float trailingOffsetValue = trailingThumbOffsetPxAnimatable != null
                ? (Float) trailingThumbOffsetPxAnimatable.target.getValue()
                : null;
        // An animation is launched only when no animatable exists or its target differs, so
        // repeated measures with unchanged targets do not restart it.
        if (trailingOffsetValue == null || trailingOffsetValue.floatValue() != thumbSize) {
            CoroutineBuilders.launch(this.coroutineScope(), null, new ThumbAnimation(this, thumbSize, null, 0), 3);
        }
        AnimatedFloat leadingThumbOffsetPxAnimatable = this.leadingOffset;
        Float leadingOffsetValue = leadingThumbOffsetPxAnimatable != null
                ? (Float) leadingThumbOffsetPxAnimatable.target.getValue()
                : null;
        if (leadingOffsetValue == null || leadingOffsetValue.floatValue() != trackStart) {
            CoroutineBuilders.launch(this.coroutineScope(), null, new ThumbAnimation(this, trackStart, null, 1), 3);
        }
        // First measurement: start from the computed targets instead of animating.
        if (Float.isNaN(this.endPosition) && Float.isNaN(this.startPosition)) {
            this.endPosition = thumbSize;
            this.startPosition = trackStart;
        }
        PlacementLambda tracker = new PlacementLambda(trackPlaceable, this, trackStart, 3);
        MeasureResult result = measureScope.layout(thumbSizePx, thumbSizePx, EmptyMapConstants.EMPTY, tracker);
        return result;
    }
}
