package unnamed;

import java.util.concurrent.Future;

/**
 * A Future that also takes a listener paired with a result handler.
 */
public interface CallbackFuture extends Future {
    void attach(Listener listener, ResultHandler handler);
}
