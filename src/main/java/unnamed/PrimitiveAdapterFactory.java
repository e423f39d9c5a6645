/*
 * Chooses adapters by kind. Kind 0 supplies fixed AppHelper adapters for request bodies, for
 * ResponseBody (streaming with StreamingResponse, buffered otherwise), for Void, and for Unit when
 * TypeUtils.kotlinSupported is set. Any other kind leaves request bodies to the superclass and
 * wraps Optional response types. A null result means this factory has no adapter for the type.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;

public final class PrimitiveAdapterFactory extends AdapterFactory {
    public final int kind;

    public PrimitiveAdapterFactory(int id) {
        this.kind = id;
    }

    @Override
    public JsonAdapter createAdapter(Type type, Annotation[] annotations, Annotation[] annotations2, RequestBuilder requestBuilder) {
        switch (this.kind) {
            case 0:
                // Tests the raw class, so any RequestBody subtype matches, including parameterised
                // types.
                if (RequestBody.class.isAssignableFrom(TypeUtils.getRawType(type))) {
                    return AppHelper.REQUEST_BODY_ADAPTER;
                }
                return null;
            default:
                return super.createAdapter(type, annotations, annotations2, requestBuilder);
        }
    }

    @Override
    public final JsonAdapter createNullableAdapter(Type type, Annotation[] annotations, RequestBuilder requestBuilder) {
        int i = this.kind;
        JsonAdapter stringOrBooleanAdapter = null;
        switch (i) {
            case 0:
                if (type == ResponseBody.class) {
                    if (TypeUtils.hasAnnotation(annotations, StreamingResponse.class)) {
                        stringOrBooleanAdapter = AppHelper.STREAMING_BODY_ADAPTER;
                        break;
                    } else {
                        stringOrBooleanAdapter = AppHelper.BUFFERED_BODY_ADAPTER;
                        break;
                    }
                } else if (type == Void.class) {
                    stringOrBooleanAdapter = AppHelper.VOID_ADAPTER;
                    break;
                } else if (TypeUtils.kotlinSupported && type == Unit.class) {
                    stringOrBooleanAdapter = AppHelper.UNIT_ADAPTER;
                    break;
                }
                break;
            default:
                if (TypeUtils.getRawType(type) != Optional.class) {
                    break;
                } else {
                    // Builds the adapter for Optional<T> from requestBuilder's adapter for T's
                    // upper bound, using the same annotations; the cast requires Optional to
                    // appear parameterised.
                    stringOrBooleanAdapter = new OptionalAdapter(requestBuilder.adapter(TypeUtils.getParameterUpperBound(0, (ParameterizedType) type), annotations));
                    break;
                }
        }
        return stringOrBooleanAdapter;
    }
}
