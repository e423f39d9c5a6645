package unnamed;

public final class ConstantFactory implements ValueKey {

    public final int value;

    public ConstantFactory(int i) {
        this.value = i;
    }

    /**
     * Each call returns a new duration of value milliseconds.
     */
    @Override
    public final MillisDuration create(ValueContext context) {
        return new ConstantMillisDuration(this.value);
    }

    /**
     * Equal exactly when the values match; the hash is the value itself.
     */
    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof ConstantFactory) && ((ConstantFactory) obj).value == this.value;
    }

    @Override
    public final int hashCode() {
        return this.value;
    }
}
