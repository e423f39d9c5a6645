/*
 * Zero-argument callback that writes one Compose mutable state, with mode choosing the write.
 * Depending on mode, the value is set to true or false, toggled, cleared to null, set to the unit
 * marker, extended by an empty pair, or replaced by a fixed two-pair list. The caller must pair
 * each mode with a state of the matching type. Toggle modes cast the current value to Boolean, so
 * a non-Boolean value throws ClassCastException and a null value throws NullPointerException on
 * unboxing. Every branch returns the unit marker.
 */
package unnamed;

import androidx.compose.runtime.MutableState;

import java.util.Collection;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class StateUpdater implements Function0 {
    /**
     * Any value not listed, including negatives and values above 28, falls to the default toggle.
     */
    public final int mode;
    public final MutableState state;

    public StateUpdater(MutableState composeProvider, int mode) {
        this.mode = mode;
        this.state = composeProvider;
    }

    @Override // unnamed.Callback
    public final Object invoke() {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        MutableState composeProvider = this.state;
        switch (mode) {
            case 0:
                composeProvider.setValue(Boolean.TRUE);
                return unit;
            case 1:
                composeProvider.setValue(Boolean.TRUE);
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
                // The state must hold a Collection; plus builds a new list, so [("A","b")] becomes
                // [("A","b"), ("","")], and existing entries are kept.
                composeProvider.setValue(CollectionsKt.plus((Collection) composeProvider.getValue(), new Pair("", "")));
                return unit;
            case 6:
                // Discards every existing entry and replaces the list with two named headers that
                // have empty values.
                composeProvider.setValue(CollectionsKt.listOf(new Pair[]{new Pair("CF-Access-Client-Id", ""), new Pair("CF-Access-Client-Secret", "")}));
                return unit;
            case 7:
                composeProvider.setValue(Boolean.FALSE);
                return unit;
            case 8:
                composeProvider.setValue(null);
                return unit;
            case 9:
                // A toggle reads and then writes, so true becomes false and false becomes true.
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
                // Stores the non-null unit marker itself as the state value.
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
            default:
                // Out-of-range modes toggle, so the state must hold a non-null Boolean.
                composeProvider.setValue(Boolean.valueOf(!((Boolean) composeProvider.getValue()).booleanValue()));
                return unit;
        }
    }
}
