/*
 * Shared state for a WebSocket listener, an input stream and an output stream, built around a
 * blocking queue of ByteString chunks. The finished, cancelled and failure fields change only
 * under lock, and finish and close each act once; both end by offering emptyBuffer to the queue
 * and releasing closeLatch so that blocked readers and waiters wake up. throwIfClosed turns that
 * state into the exception a caller sees.
 */
package unnamed;

import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.WebSocket;
import okio.ByteString;

public final class SocketConnection {

    /** Sentinel offered to the queue to wake up a blocked reader once the connection ends. */
    public static final ByteString emptyBuffer;

    public final LinkedBlockingQueue<ByteString> queue = new LinkedBlockingQueue<>();
    public final CountDownLatch closeLatch = new CountDownLatch(1);
    public final Object lock = new Object();

    public volatile boolean opened;
    public volatile boolean finished;
    public volatile boolean cancelled;
    public volatile RelayException failure;
    public volatile WebSocket pendingCall;

    public volatile int soTimeout;
    public long timeoutMillis;

    static {
        ByteString empty = ByteString.EMPTY;
        byte[] bytes = {0};
        // A one-byte zero array gives a sentinel whose content differs from ByteString.EMPTY.
        emptyBuffer = ByteString.of(Arrays.copyOf(bytes, 1));
    }

    public static final void finish(SocketConnection socket, RelayException e) {
        synchronized (socket.lock) {
            if (socket.finished) return;
            // A failure that arrives after close is not recorded, and throwIfClosed checks
            // cancelled first anyway.
            if (e != null && !socket.cancelled) socket.failure = e;
            socket.finished = true;
            socket.lock.notifyAll();
        }
        // Done outside the lock; a finish followed by a close offers the sentinel twice, so
        // readers may see it more than once.
        socket.queue.offer(emptyBuffer);
        socket.closeLatch.countDown();
    }

    public final void throwIfClosed() {
        try {
            if (cancelled)
                throw new SocketException("Socket closed");
            if (finished) {
                RelayException e = failure;
                throw e != null ? new RelayException(e.code, e.reason, e) : new SocketException("Connection closed by peer");
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Closes the connection. Safe to call more than once.
     */
    public final void close() {
        synchronized (lock) {
            if (cancelled) return;
            cancelled = true;
            lock.notifyAll();
        }

        WebSocket call = pendingCall;
        // If close with status 1000 returns false, the call is cancelled instead.
        if (call != null && !call.close(1000, null)) {
            call.cancel();
        }
        queue.offer(emptyBuffer);
        closeLatch.countDown();
    }

    /**
     * Field initializers run in declaration order, so these three constructors already see queue,
     * closeLatch and lock.
     */
    public final CallWebSocketListener listener = new CallWebSocketListener(this);

    public final RelayInputStream input = new RelayInputStream(this);

    public final SwitchableOutputStream output = new SwitchableOutputStream(this, 2);

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
