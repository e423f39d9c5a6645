/*
 * Adds to IntrinsicMeasureScope a request call that returns a MeasureResult. The shorter request
 * form forwards to requestWithCallbacks with no success callback and passes its single callback as
 * the error handler.
 */
package unnamed;

import androidx.compose.ui.layout.IntrinsicMeasureScope;
import androidx.compose.ui.layout.MeasureResult;
import java.util.Map;
import kotlin.jvm.functions.Function1;

public interface RequestFactory extends IntrinsicMeasureScope {
    MeasureResult requestWithCallbacks(int method, int id, Map headers, Function1 onSuccess, Function1 onError);

    default MeasureResult request(int method, int id, Map headers, Function1 callback) {
        return requestWithCallbacks(method, id, headers, null, callback);
    }
}
