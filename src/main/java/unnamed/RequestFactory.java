package unnamed;

import java.util.Map;

public interface RequestFactory extends BaseFactory {
    RequestHandle requestWithCallbacks(int method, int id, Map headers, ComposeValue onSuccess, ComposeValue onError);

    default RequestHandle request(int method, int id, Map headers, ComposeValue callback) {
        // The single callback goes in as onError, and onSuccess is null.
        return requestWithCallbacks(method, id, headers, null, callback);
    }
}
