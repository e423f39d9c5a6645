package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The built-in commands: each name maps to the handler that reads it. Several names may share one
 * handler, which then tells them apart by the name it is given.
 */
public final class CommandTable {
    public final Map handlers;

    /** initialMask is the default-argument mask of the constructor call; the table starts empty. */
    public CommandTable(int initialMask) {
        this.handlers = new LinkedHashMap();
    }

    /** A later registration of a name replaces the earlier one. */
    public final void register(String[] names, CommandParser2 handler) {
        for (String name : names) {
            this.handlers.put(name, handler);
        }
    }
}
