/*
 * Handles OkHttp WebSocket callbacks for one connection attempt of a HermesWsClient, identified by
 * socketId. Each callback first checks client.isCurrent(socketId) so events from a superseded
 * attempt are ignored or only closed, and all but onMessage change client state under client.lock.
 * onOpen installs the socket, resets backoff and the heartbeat and drains the outbound queue;
 * onClosing echoes the close; onClosed and onFailure tear the connection down and then choose
 * between AUTH_EXPIRED and a scheduled reconnect.
 */
package unnamed;

import android.util.Log;

import com.m57.hermescontrol.data.ws.HermesWsClient;

import kotlin.text.StringsKt;
import kotlinx.coroutines.Job;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** Reacts to WebSocket lifecycle and text frame events. */
public final class HermesWebSocketListener extends WebSocketListener {
    public final HermesWsClient client;
    /**
     * Identifies the attempt this listener serves; every callback passes it to client.isCurrent.
     */
    public final int socketId;

    public HermesWebSocketListener(HermesWsClient client, int socketId) {
        this.client = client;
        this.socketId = socketId;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // Dereferences the response so a null one fails before the lock is taken.
        response.getClass();
        synchronized (this.client.lock) {
            if (!this.client.isCurrent(this.socketId)) {
                // A socket from an outdated attempt is closed with normal closure code 1000 and
                // nothing else changes.
                webSocket.close(1000, "Superseded");
                return;
            }
            this.client.socket = webSocket;
            this.client.closingSocket = null;
            Job reconnectJob = this.client.reconnectJob;
            if (reconnectJob != null) {
                reconnectJob.cancel(null);
            }
            this.client.reconnectJob = null;
            Log.i("HermesWsClient", "WebSocket opened");
            AuthStore.hasError.setValue(Boolean.FALSE);
            SessionCache.entries.clear();

            client.connected.set(true);
            client.state.setValue(ConnectionStatus.CONNECTED);
            // A successful open puts the reconnect backoff back to its 1000 ms base.
            client.backoff.delayMs = 1000L;

            // restart the heartbeat loop
            Heartbeat heartbeat = client.heartbeat;
            Job heartbeatJob = heartbeat.job;
            if (heartbeatJob != null) {
                heartbeatJob.cancel(null);
            }
            // The idle timestamp is set to now before the new loop starts, so it counts from this
            // open.
            heartbeat.lastMessageAt = ((Number) heartbeat.clock.now()).longValue();
            heartbeat.job = heartbeat.startLoop();

            // flush queued outbound messages
            String msg;
            while (true) {
                // Messages are peeked and only polled after a successful send, so one that fails
                // to send stays at the head; oversized ones are dropped along with the pending
                // entries that a matcher built from them accepts.
                msg = client.queue.peek();
                if (msg == null) {
                    break;
                }

                if(!HermesWsClient.isWithinSizeLimit(msg)) {
                    Log.w("HermesWsClient", "Dropping oversized queued message");
                    client.queue.poll();
                    client.pending.entrySet().removeIf(new MessageMatcher(msg, 2)::matches);
                    continue;
                }

                okio.ByteString.Companion payload = okio.ByteString.Companion;
                boolean sent = webSocket.send(msg);
                if(!sent) {
                    // Draining stops here and the client's sendQueued takes over with this socket.
                    this.client.sendQueued(webSocket);
                    break;
                }

                this.client.queue.poll();
                client.pending.entrySet().removeIf(new MessageMatcher(msg, 2)::matches);
            }

            // Readiness is signalled inside the lock after the queue is drained; onOpenComplete
            // runs after the lock is released.
            this.client.readyNotifier.notifyReady();
        }

        this.client.onOpenComplete();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // Runs without the lock; text is dropped unless the attempt is current and this socket is
        // the installed one, so frames arriving before onOpen installs it are discarded.
        if (!client.isCurrent(this.socketId) || client.socket != webSocket) {
            return;
        }

        Heartbeat heartbeat = this.client.heartbeat;
        heartbeat.lastMessageAt = ((Number) heartbeat.clock.now()).longValue();
        this.client.incoming.emit(text);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        synchronized (this.client.lock) {
            // For the current attempt the socket is remembered as closing and an auth close marks
            // AUTH_EXPIRED; either way the close is echoed with the same code and reason.
            if (client.isCurrent(this.socketId)) {
                client.closingSocket = webSocket;
                Log.d("HermesWsClient", "WebSocket closing: " + code);
                if (HermesWsClient.handleClose(client, code, reason)) {
                    client.state.setValue(ConnectionStatus.AUTH_EXPIRED);
                }

                webSocket.close(code, reason);
                return;
            }

            webSocket.close(code, reason);
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        webSocket.getClass();
        reason.getClass();
        synchronized (this.client.lock) {
            if (!client.isCurrent(this.socketId)) {
                return;
            }

            client.generation.incrementAndGet();
            client.closingSocket = null;
            Job reconnectJob = client.reconnectJob;
            if (reconnectJob != null) {
                reconnectJob.cancel(null);
            }
            client.reconnectJob = null;
            if (client.socket == webSocket) {
                client.socket = null;
            }

            Log.i("HermesWsClient", "WebSocket closed: " + code);
            AuthStore.recordError(null);
            client.connected.set(false);
            Metrics.INSTANCE.reset();
            client.heartbeat.stop();
            client.outbox.messages.clear();
            // An auth close always wins; otherwise a reconnect is scheduled only if the state
            // isn't already AUTH_EXPIRED, so an expired session stays expired.
            boolean authClosed = HermesWsClient.handleClose(client, code, reason);
            if (authClosed) {
                client.state.setValue(ConnectionStatus.AUTH_EXPIRED);
            } else if (client.state.getValue() != ConnectionStatus.AUTH_EXPIRED) {
                client.state.setValue(ConnectionStatus.RECONNECTING);
                client.scheduleReconnect();
            }

        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        webSocket.getClass();
        synchronized (this.client.lock) {
            if (!client.isCurrent(this.socketId)) {
                return;
            }

            client.generation.incrementAndGet();
            client.closingSocket = null;
            Job reconnectJob = client.reconnectJob;
            if (reconnectJob != null) {
                reconnectJob.cancel(null);
            }
            client.reconnectJob = null;
            if (client.socket == webSocket) {
                client.socket = null;
            }

            Throwable throwable = t;
            Log.e("HermesWsClient", "WebSocket failure: ".concat(throwable.getClass().getSimpleName()), throwable);
            client.connected.set(false);
            Metrics.INSTANCE.reset();
            client.heartbeat.stop();
            client.outbox.messages.clear();
            // Without an HTTP response the code is 0, which matches none of the auth codes.
            int code = response != null ? response.code() : 0;

            AuthStore.recordError(t);
            // Auth failure is HTTP code 401, 4401 or 4403, or a message containing 401, 4401 or
            // 4403, or unauthorized in any case. Example: a null response with message HTTP 403
            // Unauthorized goes to AUTH_EXPIRED, while message timeout goes to RECONNECTING.
            if (code != 401 && code != 4401 && code != 4403) {
                String message = t.getMessage();

                if (message != null && StringsKt.contains(message, "401", false)) ;
                else {
                    String message1 = t.getMessage();

                    if (message1 != null && StringsKt.contains(message1, "4401", false)) ;
                    else {
                        String message2 = t.getMessage();

                        if (message2 != null && StringsKt.contains(message2, "4403", false)) ;
                        else {
                            String message3 = t.getMessage();

                            if (message3 == null
                                    || !StringsKt.contains(message3, "unauthorized", true)) {
                                if (client.state.getValue() != ConnectionStatus.AUTH_EXPIRED) {
                                    client.state.setValue(ConnectionStatus.RECONNECTING);
                                    client.scheduleReconnect();
                                }

                                return;
                            }
                        }
                    }
                }
            }

            client.state.setValue(ConnectionStatus.AUTH_EXPIRED);

        }
    }
}
