package unnamed;

/**
 * No value can exist, so both directions throw SerializationError. Only the descriptor is usable.
 */
public final class NothingSerializer implements ValueSerializer {

    public static final NothingSerializer instance = new NothingSerializer();
    public static final NothingDescriptor descriptor = NothingDescriptor.INSTANCE;

    @Override
    public final Object deserialize(ValueDecoder decoder) {
        throw new SerializationError("'kotlin.Nothing' does not have instances");
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object value) {
        throw new SerializationError("'kotlin.Nothing' cannot be serialized");
    }

    @Override
    public final TypeDescriptor getDescriptor() {
        return descriptor;
    }

}
