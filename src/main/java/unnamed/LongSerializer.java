/*
 * Serializes a Long as a kotlinx.serialization primitive of kind LONG named "kotlin.Long", through
 * one shared INSTANCE and descriptor.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.PrimitiveSerialDescriptor;

public final class LongSerializer implements KSerializer {
    public static final LongSerializer INSTANCE = new LongSerializer();
    public static final PrimitiveSerialDescriptor descriptor = new PrimitiveSerialDescriptor("kotlin.Long", PrimitiveKind.LONG.INSTANCE);

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, java.lang.Object value) {
        // Any Number is accepted and narrowed through longValue, so an Integer 5 becomes 5L and a
        // Double 2.7 becomes 2.
        encoder.encodeLong(((Number) value).longValue());
    }

    @Override
    public final java.lang.Object deserialize(Decoder decoder) {
        // The primitive result is boxed into a Long.
        return (decoder.decodeLong());
    }
}
