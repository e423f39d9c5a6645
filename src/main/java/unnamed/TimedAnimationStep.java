/*
 * Draw callback that paints two bands and then runs the next draw callback. The split between the
 * bands comes from the progress returned by source and from an exposed amount based on midBudget
 * and, for non-zero kinds, the drawing height.
 */
package unnamed;

public final class TimedAnimationStep implements Function1Callback {

    public final int kind;

    public final float midBudget;

    public final ClickAction source;

    public final long startTime;

    public final long endTime;

    public final Function1Callback next;

    public TimedAnimationStep(int kind, float midBudget, ClickAction source, long startTime, long endTime, Function1Callback next) {
        this.kind = kind;
        this.midBudget = midBudget;
        this.source = source;
        this.startTime = startTime;
        this.endTime = endTime;
        this.next = next;
    }

    @Override
    public final Object apply(Object drawScope) {
        DrawScope scope = (DrawScope) drawScope;
        // The size packs the width into the high 32 bits and the height into the low 32 bits, each
        // as float bits.
        float height = Float.intBitsToFloat((int) (scope.getSize() & 0xFFFFFFFFL));
        float exposed;
        if (kind != 0
                && !(Float.intBitsToFloat((int) (scope.getSize() & 0xFFFFFFFFL)) > Float.intBitsToFloat((int) (scope.getSize() >> 32)))) {
            exposed = midBudget + scope.toPx(height);
        } else exposed = midBudget;

        float totalRange = scope.toPx(Float.intBitsToFloat((int) (scope.getSize() >> 32)));
        float progress = ((Number) source.run()).floatValue();
        // Example: progress 0.3 with exposed / totalRange 0.1 gives 0.4, so the band from 0.4 to 1
        // is drawn; with 0.6 and 0.5 the sum is 1.1 and that band is skipped.
        float remainingFraction = Math.min(progress, (exposed / totalRange)) + progress;

        if (remainingFraction <= 1.0F) {
            RevealDrawing.drawBand(scope, remainingFraction, 1.0F, startTime, height, kind);
        }

        RevealDrawing.drawBand(scope, 0.0F, progress, endTime, height, kind);

        next.apply(scope);
        return Unit.INSTANCE;
    }
}
