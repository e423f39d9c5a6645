package unnamed;

/**
 * Stateless singleton. The same INSTANCE and descriptor serve every short value.
 */
public final class ShortSerializer implements ValueSerializer {
    public static final ShortSerializer INSTANCE = new ShortSerializer();
    public static final PrimitiveValueDescriptor descriptor;

    static {
        PrimitiveValueDescriptor shortDescriptor = new PrimitiveValueDescriptor("kotlin.Short", PrimitiveValueKind.SHORT);
        descriptor = shortDescriptor;
    }

    @Override
    public Object deserialize(ValueDecoder decoder) {
        return Short.valueOf(decoder.readShort());
    }

    @Override
    public ValueDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(ValueEncoder encoder, Object obj) {
        // Any Number is accepted and narrowed. An Integer 70000 would be written as 4464 (70000 −
        // 65536).
        encoder.writeShort(((Number) obj).shortValue());
    }
}
