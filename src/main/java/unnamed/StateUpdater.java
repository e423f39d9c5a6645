package unnamed;

import java.util.Collection;

/**
 * One Callback class covers many state writes, with the mode fixed at construction. Modes 0 and 1
 * write through writeBoolean; every other mode calls setValue directly.
 */
public final class StateUpdater implements Callback {
    public final int mode;
    public final ComposeProvider state;

    public StateUpdater(ComposeProvider composeProvider, int mode) {
        this.mode = mode;
        this.state = composeProvider;
    }

    @Override // unnamed.Callback
    public final Object run() {
        int mode = this.mode;
        UnitValue unit = UnitValue.INSTANCE;
        ComposeProvider composeProvider = this.state;
        switch (mode) {
            case 0:
                ChatComposables.writeBoolean(composeProvider, true);
                return unit;
            case 1:
                ChatComposables.writeBoolean(composeProvider, true);
                return unit;
            case 2:
                composeProvider.setValue(Boolean.TRUE);
                return unit;
            case 3:
                composeProvider.setValue(Boolean.FALSE);
                return unit;
            case 4:
                composeProvider.setValue(Boolean.TRUE);
                return unit;
            case 5:
                // Appends one empty pair to the current value, which must be a Collection.
                composeProvider.setValue(CollectionJoiner.plus((Collection) composeProvider.getValue(), new ColorPair("", "")));
                return unit;
            case 6:
                // Replaces any existing entries with exactly two preset header names, both with
                // empty values.
                composeProvider.setValue(CollectionUtils.listOf(new ColorPair[]{new ColorPair("CF-Access-Client-Id", ""), new ColorPair("CF-Access-Client-Secret", "")}));
                return unit;
            case 7:
                composeProvider.setValue(Boolean.FALSE);
                return unit;
            case 8:
                composeProvider.setValue(null);
                return unit;
            case 9:
                // The toggle modes (9, 11, 12, 24 and default) throw if the current value is null
                // or not a Boolean.
                composeProvider.setValue(Boolean.valueOf(!((Boolean) composeProvider.getValue()).booleanValue()));
                return unit;
            case 10:
                composeProvider.setValue(null);
                return unit;
            case 11:
                composeProvider.setValue(Boolean.valueOf(!((Boolean) composeProvider.getValue()).booleanValue()));
                return unit;
            case 12:
                composeProvider.setValue(Boolean.valueOf(!((Boolean) composeProvider.getValue()).booleanValue()));
                return unit;
            case 13:
                composeProvider.setValue(Boolean.FALSE);
                return unit;
            case 14:
                composeProvider.setValue(Boolean.TRUE);
                return unit;
            case 15:
                composeProvider.setValue(Boolean.FALSE);
                return unit;
            case 16:
                composeProvider.setValue(Boolean.FALSE);
                return unit;
            case 17:
                // Stores the unit singleton itself as the new value.
                composeProvider.setValue(unit);
                return unit;
            case 18:
                composeProvider.setValue(Boolean.TRUE);
                return unit;
            case 19:
                composeProvider.setValue(Boolean.FALSE);
                return unit;
            case 20:
                composeProvider.setValue(Boolean.TRUE);
                return unit;
            case 21:
                composeProvider.setValue(Boolean.FALSE);
                return unit;
            case 22:
                composeProvider.setValue(Boolean.FALSE);
                return unit;
            case 23:
                composeProvider.setValue(Boolean.FALSE);
                return unit;
            case 24:
                composeProvider.setValue(Boolean.valueOf(!((Boolean) composeProvider.getValue()).booleanValue()));
                return unit;
            case 25:
                composeProvider.setValue(Boolean.TRUE);
                return unit;
            case 26:
                composeProvider.setValue(Boolean.FALSE);
                return unit;
            case 27:
                composeProvider.setValue(null);
                return unit;
            case 28:
                composeProvider.setValue(Boolean.FALSE);
                return unit;
            // Every mode above 28, and any negative mode, falls through to this toggle.
            default:
                composeProvider.setValue(Boolean.valueOf(!((Boolean) composeProvider.getValue()).booleanValue()));
                return unit;
        }
    }
}
