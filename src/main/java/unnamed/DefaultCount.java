/*
 * Subclass of CountBase with a shared DEFAULT instance built from 3.
 */
package unnamed;

public final class DefaultCount extends CountBase {
    public static final DefaultCount DEFAULT = new DefaultCount(3);

    public DefaultCount(int i) {
        super(i);
    }
}
