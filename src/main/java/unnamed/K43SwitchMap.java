/*
 * Maps each BottomNavItem ordinal to a switch case label: ordinals 0 to 3 get 1 to 4, and any
 * later ordinal keeps the array's default 0.
 */
package unnamed;

/** Ordinal lookup table for switches over {@link BottomNavItem}. */
public abstract class K43SwitchMap {
    public static final int[] $SwitchMap$unnamed$BottomNavItem;

    static {
        int[] mapping = new int[BottomNavItem.values().length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[3] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$BottomNavItem = mapping;
    }
}
