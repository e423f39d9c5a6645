/*
 * Applies one argument of a reflected interface method to a RequestBuilder, either merging a
 * Headers value into its headers builder or setting the relative URL from the argument's
 * toString().
 */
package unnamed;

import java.lang.reflect.Method;

public final class RequestArgumentApplier extends ParameterHandler {
    public final int kind;
    public final Method method;
    public final int parameterIndex;

    /**
     * The constructor takes the parameter index before the kind, the reverse of the field order;
     * method and index serve only to build the error thrown when the argument is null.
     */
    public RequestArgumentApplier(Method method, int i, int i2) {
        this.kind = i2;
        this.method = method;
        this.parameterIndex = i;
    }

    // kind 0 adds a Headers argument; any other kind sets the relative URL.
    @Override // unnamed.ParameterHandler
    public final void apply(RequestBuilder requestBuilder, Object obj) {
        int i = this.kind;
        int i2 = 0;
        int i3 = this.parameterIndex;
        Method method = this.method;
        switch (i) {
            case 0:
                Headers headers = (Headers) obj;
                if (headers == null) {
                    throw nz.Z(method, i3, "Headers parameter must not be null.");
                }
                lg2 headersBuilder = requestBuilder.headersBuilder;
                headersBuilder.getClass();
                int size = headers.size();
                // Each name and value pair goes to mp3.j in index order, so a Headers holding two
                // entries with the same name passes both.
                while (i2 < size) {
                    mp3.j(headersBuilder, headers.name(i2), headers.value(i2));
                    i2++;
                }
                return;
            default:
                if (obj == null) {
                    throw nz.Z(method, i3, "@Url parameter is null.");
                }
                // Any non-null object is accepted; its toString() becomes the relative URL.
                requestBuilder.relativeUrl = obj.toString();
                return;
        }
    }
}
