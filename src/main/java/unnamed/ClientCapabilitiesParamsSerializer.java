/*
 * Converts a one-field structure holding a single boolean named server_requests to and from the
 * kotlinx.serialization format. One descriptor is built in the static initializer and shared by
 * all three entry points. Decoding reads element indices until the decoder signals the end,
 * rejects unknown indices, and passes a presence mask with the value to the constructor. Encoding
 * always writes the boolean as element 0.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class ClientCapabilitiesParamsSerializer implements GeneratedSerializer {

    /**
     * INSTANCE is declared above the static block, so it is already set when the descriptor is
     * built with it.
     */
    public static final ClientCapabilitiesParamsSerializer INSTANCE = new ClientCapabilitiesParamsSerializer();

    private static final SerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.m57.hermescontrol.data.ws.contract.ClientCapabilitiesParams", INSTANCE, 1);
        // False marks the element as not optional, and its position gives it index 0.
        serialDescriptor.addElement("server_requests", false);
        descriptor = serialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        // Array positions must match element indices, so position 0 is the boolean serializer.
        return new KSerializer[]{BooleanSerializer.INSTANCE};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = ClientCapabilitiesParamsSerializer.descriptor;
        CompositeDecoder composite = decoder.beginStructure(descriptor);
        int reading = 1;
        // Bit mask of decoded elements: it becomes 1 once index 0 is read and stays 0 if the input
        // omits server_requests.
        int seen = 0;
        boolean serverRequests = false;
        // an index of -1 marks the end of the structure
        while (reading != 0) {
            int index = composite.decodeElementIndex(descriptor);
            if (index != -1) {
                if (index == 0) {
                    serverRequests = composite.decodeBooleanElement(descriptor, 0);
                    seen = 1;
                    continue;
                }
                // Any index other than 0 or -1 ends decoding with an exception, so extra fields
                // are rejected.
                throw new UnknownFieldException(index);
                // (unreachable)
            }
            reading = 0;
        }
        composite.endStructure(descriptor);
        // The mask lets the constructor tell whether server_requests was present or left at false.
        return new ClientCapabilitiesParams(seen, serverRequests);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        ClientCapabilitiesParams params = (ClientCapabilitiesParams) value;
        SerialDescriptor descriptor = ClientCapabilitiesParamsSerializer.descriptor;
        CompositeEncoder composite = encoder.beginStructure(descriptor);
        // The field is written even when false, so the output always contains element 0.
        composite.encodeBooleanElement(descriptor, 0, params.serverRequests);
        composite.endStructure(descriptor);
    }
}
