/*
 * Holds a Retrofit CallAdapter and a Converter together, both raw-typed and set once in the
 * constructor.
 */
package unnamed;

import retrofit2.CallAdapter;
import retrofit2.Converter;

public final class AdapterPair {
    public final CallAdapter callAdapter;
    public final Converter converter;

    public AdapterPair(CallAdapter callAdapterType, Converter converterType) {
        this.callAdapter = callAdapterType;
        this.converter = converterType;
    }
}
