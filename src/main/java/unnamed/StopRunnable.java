/*
 * A click action that stops its StopTarget. Every variant, 0, 1 or any other, calls stop() and
 * returns UnitValue.INSTANCE, so the variant does not change behaviour.
 */
package unnamed;

public final class StopRunnable implements ClickAction {
    public final int variant;
    public final StopTarget target;

    public StopRunnable(StopTarget target, int i) {
        this.variant = i;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // Each invoke calls stop() again on the same target.
        switch (this.variant) {
            case 0:
                StopTarget stopTarget = this.target;
                stopTarget.stop();
                return UnitValue.INSTANCE;
            case 1:
                StopTarget stopTarget2 = this.target;
                stopTarget2.stop();
                return UnitValue.INSTANCE;
            default:
                StopTarget stopTarget3 = this.target;
                stopTarget3.stop();
                return UnitValue.INSTANCE;
        }
    }
}
