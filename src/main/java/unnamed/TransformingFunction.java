/*
 * Wraps a Function2 in one of two behaviours chosen by mode: running it as composable content, or
 * using it to build a list that is checked and copied for saved state.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.saveable.SaverScope;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TransformingFunction implements Function2 {
    public final int mode;
    public final Function2 transform;

    public TransformingFunction(int i, Function2 suspendFunction2) {
        this.mode = i;
        this.transform = suspendFunction2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.mode;
        Function2 suspendFunction2 = this.transform;
        switch (i) {
            case 0:
                Composer composer = (Composer) obj;
                int intValue = ((Integer) obj2).intValue();
                // Runs the content with the composer and 0, unless low bits of 2 let the group be
                // skipped, in which case skipToGroupEnd is called.
                if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                    suspendFunction2.invoke(composer, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                SaverScope scope = (SaverScope) obj;
                // The wrapped function turns the scope and the value into a list; each non-null
                // item must pass canBeSaved, and null items are not checked.
                List list = (List) suspendFunction2.invoke(scope, obj2);
                Collection collection = list;
                int size = collection.size();
                for (int index = 0; index < size; index++) {
                    Object obj3 = list.get(index);
                    if (obj3 != null) {
                        SaverScope itemPolicy = scope;
                        if (itemPolicy != null && !itemPolicy.canBeSaved(obj3)) {
                            // For [a, null, b] where b fails the check, the message reads: item at
                            // index 2 can't be saved: b.
                            throw new IllegalArgumentException(("item at index " + index + " can't be saved: " + obj3).toString());
                        }
                    }
                }
                // A non-empty list comes back as a new ArrayList copy, and an empty one gives
                // null.
                if (!collection.isEmpty()) {
                    return new ArrayList(collection);
                }
                return null;
        }
    }
}
