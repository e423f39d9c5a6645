/*
 * Captures the arguments of a LayoutPolicy.compose call so it can run later as a two-argument
 * function that takes a UiComposer and an Integer. Every invoke, whatever the variant, replays the
 * same stored items, value, actions, title, subtitle and enabled flag with a freshly computed
 * changed mask, and returns UnitValue.INSTANCE.
 */
package unnamed;

import java.util.List;

public final class DelegatingInvokable implements TwoArgFunction {
    public final int variant;
    public final List items;
    public final long value;
    public final Function1Callback primaryAction;
    public final Function1Callback secondaryAction;
    public final String title;
    public final String subtitle;
    public final boolean enabled;
    public final Function1Callback extraAction;

    public DelegatingInvokable(List list, long j, Function1Callback function1, Function1Callback function12, String str, String str2, boolean z, Function1Callback function13, int i, int i2) {
        this.variant = i2;
        this.items = list;
        this.value = j;
        this.primaryAction = function1;
        this.secondaryAction = function12;
        this.title = str;
        this.subtitle = str2;
        this.enabled = z;
        this.extraAction = function13;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.variant;
        UnitValue unit = UnitValue.INSTANCE;
        switch (i) {
            case 0: {
                // The second argument must be a non-null Integer, but its value is never read. The
                // changed mask is always derived from 1, not from the caller's Integer.
                UiComposer composer = (UiComposer) obj;
                ((Integer) obj2).getClass();
                int changed = ComposeFlags.updateChanged(1);
                LayoutPolicy.compose(this.items, this.value, this.primaryAction, this.secondaryAction, this.title, this.subtitle, this.enabled, this.extraAction, composer, changed);
                return unit;
            }
            default: {
                UiComposer composer = (UiComposer) obj;
                ((Integer) obj2).getClass();
                int changed = ComposeFlags.updateChanged(1);
                LayoutPolicy.compose(this.items, this.value, this.primaryAction, this.secondaryAction, this.title, this.subtitle, this.enabled, this.extraAction, composer, changed);
                return unit;
            }
        }
    }
}
