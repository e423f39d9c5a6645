/*
 * Acts as a Kotlin zero-argument property reference whose get reads from the bound receiver. Mode
 * 2 returns the receiver's simple class name, and every other mode casts the receiver to a Compose
 * State and returns its value. invoke delegates to get, and computeReflected hands this object to
 * Reflection.property0.
 */
package unnamed;

import androidx.compose.runtime.State;
import kotlin.jvm.internal.PropertyReference0Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KCallable;
import kotlin.reflect.KProperty0;

public final class ObservableStateProperty extends PropertyReference0Impl implements KProperty0 {
    public final int mode;

    /**
     * i is passed to the superclass as its flags argument, and i2 selects the read that get
     * performs.
     */
    public ObservableStateProperty(int i, int i2, Class cls, Object obj, String str, String str2) {
        super(obj, cls, str, str2, i);
        this.mode = i2;
    }

    @Override
    public final Object invoke() {
        return get();
    }

    @Override
    public final Object get() {
        int i = this.mode;
        Object obj = this.receiver;
        switch (i) {
            case 0:
                return ((State) obj).getValue();
            case 1:
                return ((State) obj).getValue();
            case 2:
                return obj.getClass().getSimpleName();
            case 3:
                return ((State) obj).getValue();
            default:
                return ((State) obj).getValue();
        }
    }

    @Override
    public final KCallable computeReflected() {
        return Reflection.property0(this);
    }
}
