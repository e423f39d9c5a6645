/*
 * Receives the outcome of a Retrofit Call: onError gets the failure, and onLoaded gets the
 * Response.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.Response;

public interface LoadListener {
    void onError(Call loadRequest, Throwable th);

    void onLoaded(Call loadRequest, Response apiResponse);
}
