/*
 * Serializes and deserializes PromptSubmitParams as a three-element structure: session_id and text
 * as required strings, and queued as an optional nullable boolean. The static initializer builds
 * the shared INSTANCE and a descriptor whose element indices 0, 1 and 2 match those used by
 * deserialize, serialize and childSerializers, so all four must change together when a field is
 * added or reordered.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class PromptSubmitParamsSerializer implements GeneratedSerializer {

    public static final PromptSubmitParamsSerializer INSTANCE;

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = PromptSubmitParamsSerializer.descriptor;
        CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
        String sessionId;
        String text;
        Boolean queued;
        int mask;
        sessionId = null;
        text = null;
        queued = null;
        int reading = 1;
        mask = 0;
        // Elements may arrive in any order; decodeElementIndex returns -1 once the structure has
        // no more elements.
        while (reading != 0) {
            int index = compositeDecoder.decodeElementIndex(descriptor);
            switch (index) {
                case -1:
                    reading = 0;
                    break;
                case 0:
                    sessionId = compositeDecoder.decodeStringElement(descriptor, 0);
                    // mask records which elements were read, one bit per index: 1 for session_id,
                    // 2 for text, 4 for queued. Example: input with only session_id and text
                    // yields mask 3, which is passed to the constructor together with the decoded
                    // values.
                    mask |= 1;
                    break;
                case 1:
                    text = compositeDecoder.decodeStringElement(descriptor, 1);
                    mask |= 2;
                    break;
                case 2:
                    // The current queued value is passed in as the previous value; if queued never
                    // appears, it stays at its null initial value.
                    queued = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, BooleanSerializer.INSTANCE, queued);
                    mask |= 4;
                    break;
                default:
                    // Any index outside 0 to 2 stops decoding.
                    throw new UnknownFieldException(index);
                    // (unreachable)
            }
        }
        compositeDecoder.endStructure(descriptor);

        return new PromptSubmitParams(mask, queued, sessionId, text);
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        PromptSubmitParams params = (PromptSubmitParams) value;
        SerialDescriptor descriptor = PromptSubmitParamsSerializer.descriptor;
        CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
        String sessionId = params.sessionId;
        Boolean queued = params.queued;

        compositeEncoder.encodeStringElement(descriptor, 0, sessionId);
        compositeEncoder.encodeStringElement(descriptor, 1, params.text);
        // queued is written when it is non-null or when the format asks for defaults to be
        // encoded, so a null queued is normally left out.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || queued != null)
            compositeEncoder.encodeNullableSerializableElement(descriptor, 2, BooleanSerializer.INSTANCE, queued);
        compositeEncoder.endStructure(descriptor);
    }

    @Override
    public final KSerializer[] childSerializers() {
        // The array order must match the descriptor indices; queued is wrapped so that it accepts
        // null.
        KSerializer nullableBoolean = BuiltinSerializersKt.getNullable(BooleanSerializer.INSTANCE);
        KSerializer array[];
        KSerializer stringSerializer = StringSerializer.INSTANCE;
        array = new KSerializer[3];
        array[0] = stringSerializer;
        array[1] = stringSerializer;
        array[2] = nullableBoolean;
        return array;
    }

    private static final SerialDescriptor descriptor;

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        INSTANCE = new PromptSubmitParamsSerializer();
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.m57.hermescontrol.data.ws.contract.PromptSubmitParams", INSTANCE, 3);
        pluginGeneratedSerialDescriptor.addElement("session_id", false);
        pluginGeneratedSerialDescriptor.addElement("text", false);
        // The second argument marks an element as optional, and only queued is optional here.
        pluginGeneratedSerialDescriptor.addElement("queued", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

}
