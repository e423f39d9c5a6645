package unnamed;

/**
 * Pairs one call adapter with one converter. Both fields are fixed at construction.
 */
public final class AdapterPair {
    public final CallAdapterType callAdapter;
    public final ConverterType converter;

    public AdapterPair(CallAdapterType callAdapterType, ConverterType converterType) {
        this.callAdapter = callAdapterType;
        this.converter = converterType;
    }
}
