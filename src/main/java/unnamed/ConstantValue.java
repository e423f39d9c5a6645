/*
 * Holds a value and a flag fixed at construction and returns them unchanged through the
 * ValueHolder getters.
 */
package unnamed;

public final class ConstantValue implements ValueHolder {
    public final Object value;
    public final boolean flag;

    public ConstantValue(Object value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final boolean isFlagged() {
        return flag;
    }
}
