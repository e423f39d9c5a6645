/*
 * Turns OkHttp WebSocket callbacks into the state of a shared SocketConnection. onOpen marks it
 * opened and counts down its latch. Binary frames are counted in the connection's timeoutMillis
 * field under its lock and then put on its queue. Close codes, text frames and failures end it
 * through SocketConnection.finish, with a RelayException, or with null for a normal close.
 */
package unnamed;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * WebSocket listener that feeds binary frames into a [SocketConnection],
 * waiting while more than 1 MiB is queued; opening releases the waiting side,
 * and closes, text frames and failures finish the stream with a classified error.
 */
public final class CallWebSocketListener extends WebSocketListener {
    public final SocketConnection sink;

    public CallWebSocketListener(SocketConnection socketConnection) {
        this.sink = socketConnection;
    }

    @Override
    public void onOpen(WebSocket call, Response response) {
        response.getClass();
        SocketConnection socketConnection = this.sink;
        socketConnection.opened = true;
        socketConnection.closeLatch.countDown();
    }

    @Override
    public void onClosing(WebSocket call, int code, String reason) {
        call.getClass();
        reason.getClass();
        // Close code 1000 maps to no error. 4400 and 4403 become rejected, 4404 unknown, 4408
        // overflow, 4429 busy, 4503 host_offline and 4504 timeout. Any other code becomes closed,
        // and the numeric code is kept in the RelayException.
        String sentinel;
        if (code == 1000) {
            sentinel = null;
        } else if (code == 4400) {
            sentinel = "rejected";
        } else if (code == 4408) {
            sentinel = "overflow";
        } else if (code == 4429) {
            sentinel = "busy";
        } else if (code == 4403) {
            sentinel = "rejected";
        } else if (code == 4404) {
            sentinel = "unknown";
        } else if (code == 4503) {
            sentinel = "host_offline";
        } else if (code == 4504) {
            sentinel = "timeout";
        } else {
            sentinel = "closed";
        }
        SocketConnection.finish(this.sink, sentinel != null ? new RelayException(sentinel, Integer.valueOf(code), (Exception) null) : null);
        // Answers the peer's close with a normal 1000 close after the sink has been finished.
        call.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket call, int code, String reason) {
        // Uses the same code-to-sentinel table as onClosing, so a close seen here is classified
        // the same way.
        String sentinel;
        if (code == 1000) {
            sentinel = null;
        } else if (code == 4400) {
            sentinel = "rejected";
        } else if (code == 4408) {
            sentinel = "overflow";
        } else if (code == 4429) {
            sentinel = "busy";
        } else if (code == 4403) {
            sentinel = "rejected";
        } else if (code == 4404) {
            sentinel = "unknown";
        } else if (code == 4503) {
            sentinel = "host_offline";
        } else if (code == 4504) {
            sentinel = "timeout";
        } else {
            sentinel = "closed";
        }
        SocketConnection socketConnection = this.sink;
        SocketConnection.finish(socketConnection, sentinel != null ? new RelayException(sentinel, Integer.valueOf(code), (Exception) null) : null);
        call.close(1000, null);
    }

    @Override
    public void onFailure(WebSocket call, Throwable t, Response response) {
        call.getClass();
        // A non-null response means the server gave an HTTP reply, which is reported as rejected.
        // Without one the failure is a network error, and the throwable is kept as the cause.
        SocketConnection.finish(this.sink, new RelayException(response != null ? "rejected" : "network", (Integer) null, t));
    }

    @Override
    public void onMessage(WebSocket call, ByteString bytes) {
        // Empty frames are dropped without touching the counter or the queue.
        if (bytes.size() == 0) {
            return;
        }
        SocketConnection socketConnection = this.sink;
        synchronized (socketConnection.lock) {
            // Waits in 50 ms slices, so finished and cancelled are rechecked even without a
            // notify. The frame's size is added to the counter before the frame is queued.
            while (socketConnection.timeoutMillis > 1048576 && !socketConnection.finished && !socketConnection.cancelled) {
                try {
                    socketConnection.lock.wait(50);
                } catch (InterruptedException e) {
                    throw sneakyThrow(e);
                }
            }
            socketConnection.timeoutMillis += bytes.size();
        }
        try {
            socketConnection.queue.put(bytes);
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onMessage(WebSocket call, String text) {
        // Text frames end the stream as rejected, and the socket is cancelled at once rather than
        // closed.
        SocketConnection.finish(this.sink, new RelayException("rejected", (Integer) null, (Exception) null));
        call.cancel();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
