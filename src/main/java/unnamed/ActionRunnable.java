/*
 * Runs one call on the stored ActionController, chosen by the fixed kind code, and always returns
 * Unit. Kinds 1 and 4 clear the controller and kind 0 updates it with true. Every other kind
 * updates it with false, including 2, 3 and any value outside 0 to 4.
 */
package unnamed;

public final class ActionRunnable implements ClickAction {
    public final int kind;
    public final ActionController controller;

    public ActionRunnable(ActionController buttonController, int i) {
        this.kind = i;
        this.controller = buttonController;
    }

    @Override // unnamed.ClickAction
    public final Object execute() {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        ActionController buttonController = this.controller;
        switch (i) {
            case 0:
                buttonController.update(true);
                return unit;
            case 1:
                buttonController.clear();
                return unit;
            case 2:
                buttonController.update(false);
                return unit;
            case 3:
                buttonController.update(false);
                return unit;
            case 4:
                buttonController.clear();
                return unit;
            default:
                buttonController.update(false);
                return unit;
        }
    }
}
