package unnamed;

public final class LongSerializer implements ValueSerializer {
    public static final LongSerializer INSTANCE = new LongSerializer();
    /**
     * One shared descriptor with kind LONG, reported for every value.
     */
    public static final PrimitiveDescriptor descriptor = new PrimitiveDescriptor("kotlin.Long", PrimitiveKinds.LONG);

    @Override
    public final TypeDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(ValueEncoder encoder, java.lang.Object value) {
        // Takes any Number and writes its long value, e.g. Integer 5 is written as 5L. A
        // non-Number throws ClassCastException.
        encoder.encodeLong(((Number) value).longValue());
    }

    @Override
    public final java.lang.Object deserialize(ValueDecoder decoder) {
        // The decoded primitive is boxed to a Long.
        return (decoder.decodeLong());
    }
}
