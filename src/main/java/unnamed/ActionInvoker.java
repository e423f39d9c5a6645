/*
 * Adapts an ActionTarget to w92: a() calls perform() once and returns Unit, and since both switch
 * branches do the same, kind does not change the result.
 */
package unnamed;

public final class ActionInvoker implements w92 {
    public final int kind;
    public final ActionTarget target;

    public ActionInvoker(ActionTarget actionTarget, int i) {
        this.kind = i;
        this.target = actionTarget;
    }

    @Override // unnamed.w92
    public final Object a() {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        ActionTarget actionTarget = this.target;
        switch (i) {
            case 0:
                actionTarget.perform();
                return unit;
            default:
                actionTarget.perform();
                return unit;
        }
    }
}
