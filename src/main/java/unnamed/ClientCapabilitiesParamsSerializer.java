package unnamed;

public final class ClientCapabilitiesParamsSerializer implements jc2 {

    public static final ClientCapabilitiesParamsSerializer INSTANCE = new ClientCapabilitiesParamsSerializer();

    private static final uc5 descriptor;

    static {
        // Descriptor with a single element, "server_requests", at index 0; the trailing 1 is the
        // element count.
        pk4 serialDescriptor = new pk4("com.m57.hermescontrol.data.ws.contract.ClientCapabilitiesParams", INSTANCE, 1);
        serialDescriptor.l("server_requests", false);
        descriptor = serialDescriptor;
    }

    @Override
    public final gw2[] childSerializers() {
        return new gw2[]{c50.a};
    }

    @Override
    public final Object deserialize(ff1 decoder) {
        uc5 descriptor = ClientCapabilitiesParamsSerializer.descriptor;
        rz0 composite = decoder.c(descriptor);
        // Loop flag: cleared once the decoder reports the end of the structure.
        int reading = 1;
        int seen = 0;
        boolean serverRequests = false;
        // an index of -1 marks the end of the structure
        while (reading != 0) {
            int index = composite.i(descriptor);
            if (index != -1) {
                if (index == 0) {
                    serverRequests = composite.y(descriptor, 0);
                    // Bit 0 of this mask records that server_requests was read; the constructor
                    // receives the mask.
                    seen = 1;
                    continue;
                }
                // Any index other than 0 or -1 is an unknown element and ends decoding.
                rx1.h(index);
                return null;
            }
            reading = 0;
        }
        composite.a(descriptor);
        return new ClientCapabilitiesParams(seen, serverRequests);
    }

    @Override
    public final uc5 getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(ou1 encoder, Object value) {
        ClientCapabilitiesParams params = (ClientCapabilitiesParams) value;
        uc5 descriptor = ClientCapabilitiesParamsSerializer.descriptor;
        sz0 composite = encoder.c(descriptor);
        // Index 0 must match the element position declared in the descriptor.
        composite.m(descriptor, 0, params.serverRequests);
        composite.a(descriptor);
    }
}
