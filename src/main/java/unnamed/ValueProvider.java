/*
 * A Kotlin property that is also a no-argument function, with its value read through get().
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KProperty;

public interface ValueProvider extends KProperty, Function0 {
    Object get();
}
