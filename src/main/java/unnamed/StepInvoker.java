/*
 * Callback that passes its SizedModifier and the hb2 argument to one of three step content classes
 * chosen by mode. Mode 0 uses PrimaryStepContent with eq3.N(1), mode 1 uses SecondaryStepContent,
 * and any other value uses TertiaryStepContent, both of those with eq3.N(7). Each call returns
 * nj6.a.
 */
package unnamed;

public final class StepInvoker implements ma2 {
    public final int mode;
    public final SizedModifier target;

    public StepInvoker(SizedModifier target, int index, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object n(Object obj, Object obj2) {
        nj6 unit = nj6.a;
        hb2 composer = (hb2) obj;
        switch (this.mode) {
            case 0:
                PrimaryStepContent.render(this.target, composer, eq3.N(1));
                return unit;
            case 1:
                SecondaryStepContent.render(this.target, composer, eq3.N(7));
                return unit;
            default:
                TertiaryStepContent.render(this.target, composer, eq3.N(7));
                return unit;
        }
    }
}
