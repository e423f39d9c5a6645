package unnamed;

/**
 * a request ends in either a failure with its throwable or a response
 */
public interface LoadListener {
    void onError(LoadRequest loadRequest, Throwable th);

    void onLoaded(LoadRequest loadRequest, ApiResponse apiResponse);
}
