/*
 * Builds a lookup from each HandlerKey to the single handler that declares it, once at class load.
 * The handlers come from a fixed list of one PrimaryHandler and sixteen IndexedHandler instances
 * numbered 0 to 15.
 */
package unnamed;

import java.util.List;
import java.util.Set;

public abstract class HandlerRegistry {

    public static final List handlerList = CollectionUtils.listOf(new Handler[]{
        new PrimaryHandler(), new IndexedHandler(6), new IndexedHandler(10), new IndexedHandler(11), new IndexedHandler(1), new IndexedHandler(2), new IndexedHandler(7), new IndexedHandler(0), new IndexedHandler(4), new IndexedHandler(5), new IndexedHandler(13), new IndexedHandler(3), new IndexedHandler(8), new IndexedHandler(15), new IndexedHandler(14), new IndexedHandler(9), new IndexedHandler(12)
    });
    public static final MutableParams handlers;

    static {
        MutableParams builder = new MutableParams();
        // Handlers are visited in list order, so in a clash the handler that appears earlier is
        // named first in the message.
        for (Handler handler : (List<Handler>) handlerList) {
            for (HandlerKey key : (Set<HandlerKey>) handler.keys()) {
                if (!builder.containsKey(key)) {
                    builder.put(key, handler);
                } else {
                    String string = key.getName();
                    Object item = builder.get(key);
                    item.getClass();
                    String string2 = ClassNames.of(item.getClass()).getSimpleName();
                    String string3 = ClassNames.of(handler.getClass()).getSimpleName();
                    String str = RecomposeHelper.builderOf("Duplicate handler for ", string, ": both ", string2, " and ").append(string3).toString();
                    // A key claimed by two handlers stops initialization. Because this runs in a
                    // static block, the JVM reports it as ExceptionInInitializerError and the
                    // class cannot be used.
                    throw new IllegalArgumentException(str.toString());
                }
            }
        }
        handlers = builder.build();
    }
}
