/*
 * Exposes a list of items alongside a count reported separately.
 */
package unnamed;

import java.util.List;

public interface CountedList {
    List items();

    int count();
}
