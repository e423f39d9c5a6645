/*
 * Socket that routes host names ending in a fixed relay suffix over a WebSocket channel and
 * handles every other address as an ordinary TCP socket. connect decides the mode: for relay hosts
 * it asks the provider for a client configuration, opens the WebSocket and blocks until the
 * channel reports open, then stores the SocketConnection. While that connection is set, streams,
 * timeouts and status queries go to it and the TCP options become no-ops; otherwise each override
 * defers to Socket.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

public class RelaySocket extends Socket {
    /**
     * Invoked on every relay connect to obtain the configuration holding the HTTP client and the
     * base URL.
     */
    public final Function0 provider;
    public volatile InetSocketAddress remoteAddress;
    public volatile SocketConnection connection;
    /**
     * Remembered even before connecting so a relay connection opened later starts with the read
     * timeout already requested.
     */
    public volatile int timeout;

    public RelaySocket(Function0 provider) {
        this.provider = provider;
    }

    public void connect(SocketAddress remote) {
        this.connect(remote, 0);
    }

    public void connect(SocketAddress remote, int timeout) {
        try {
            InetSocketAddress address;
            if (remote instanceof InetSocketAddress) {
                address = (InetSocketAddress) remote;
            } else {
                address = null;
            }
            // Returns null for non-inet or non-relay addresses, which sends them to the plain
            // socket path.
            String relayId = this.extractRelayId(address);
            if (address != null && relayId != null) {
                // Only a prior relay connection is rejected here.
                if (this.connection != null) {
                    throw new SocketException("Already connected");
                }
                ClientConfig config = (ClientConfig) this.provider.invoke();
                // Zero or negative timeouts, including the one from connect(SocketAddress), become
                // 10000 ms.
                int connectTimeout = timeout > 0 ? timeout : 10000;
                String channelId = RelayHost.parseRelayId(relayId);
                if (channelId == null) {
                    throw new RelayException("unknown", null, null);
                }
                SocketConnection conn = new SocketConnection();
                OkHttpClient client = config.client.getValue();
                Request.Builder request = new Request.Builder();
                // The channel id is appended directly to the base URL.
                request.url(config.baseUrl.concat(channelId));
                WebSocket channel = client.newWebSocket(request.build(), conn.listener);
                conn.pendingCall = channel;
                boolean opened;
                try {
                    // Waits for the relay to report the channel as open, up to the connect timeout.
                    opened = conn.closeLatch.await(connectTimeout, TimeUnit.MILLISECONDS) && conn.opened;
                } catch (InterruptedException e) {
                    // Restores the interrupt flag after cancelling so callers up the stack still
                    // see the interruption.
                    channel.cancel();
                    Thread.currentThread().interrupt();
                    throw new RelayException("network", null, e);
                }
                if (!opened) {
                    channel.cancel();
                    RelayException failure = conn.failure;
                    // Prefers the failure recorded by the connection over a generic network error.
                    throw failure == null ? new RelayException("network", null, null) : failure;
                }
                conn.soTimeout = this.timeout;
                // Address is published before connection, so once isConnected reports true through
                // connection, the address getters already see it.
                this.remoteAddress = address;
                this.connection = conn;
            } else {
                super.connect(remote, timeout);
            }
        } catch (Throwable thrown) {
            // Lets checked exceptions, such as IOException from the plain connect, escape
            // unwrapped even though this override declares none.
            throw sneakyThrow(thrown);
        }
    }

    private String extractRelayId(InetSocketAddress address) {
        if(address != null) {
            String host = address.getHostString();
            if(host != null) {
                // Suffix match is case-sensitive.
                if(!StringsKt.endsWith(host, ".relay.aiturk.invalid", false)){
                    host = null;
                }

                if(host != null) {
                    return RelayHost.parseRelayId(StringsKt.removeSuffix(host, (CharSequence) ".relay.aiturk.invalid"));
                }
            }

        }
        return null;
    }

    public boolean isConnected() {
        return this.connection != null || super.isConnected();
    }

    public boolean isClosed() {
        SocketConnection conn = this.connection;
        // A relay socket counts as closed only once its connection is cancelled.
        return conn != null?conn.cancelled:super.isClosed();
    }

    public void close() throws IOException {
        SocketConnection conn = this.connection;
        if(conn != null) {
            // The underlying Socket is closed as well, whether or not a relay connection existed.
            conn.close();
        }

        super.close();
    }

    public InetAddress getInetAddress() {
        InetSocketAddress address = this.remoteAddress;
        // An unresolved relay address has no InetAddress, so the superclass answer is used.
        return address == null?(super.getInetAddress()):(address.getAddress() == null?super.getInetAddress():address.getAddress());
    }

    public int getPort() {
        InetSocketAddress address = this.remoteAddress;
        return address == null?super.getPort():address.getPort();
    }

    public SocketAddress getRemoteSocketAddress() {
        InetSocketAddress address = this.remoteAddress;
        return address == null?super.getRemoteSocketAddress():(SocketAddress)address;
    }

    public InputStream getInputStream() throws IOException {
        SocketConnection conn = this.connection;
        InputStream input;
        // Falls back to the plain socket's stream when the relay connection has none.
        return conn != null && (input = conn.input) != null?input:super.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        SocketConnection conn = this.connection;
        OutputStream output;
        return conn != null && (output = conn.output) != null?output:super.getOutputStream();
    }

    public boolean isInputShutdown() {
        // Relay connections never report a shut-down half, and the shutdown calls below leave them
        // untouched.
        return this.connection != null?false:super.isInputShutdown();
    }

    public boolean isOutputShutdown() {
        return this.connection != null?false:super.isOutputShutdown();
    }

    public void shutdownInput() throws IOException {
        if(this.connection == null) {
            super.shutdownInput();
        }

    }

    public void shutdownOutput() throws IOException {
        if(this.connection == null) {
            super.shutdownOutput();
        }

    }

    public void setSoTimeout(int timeout) throws SocketException {
        // Stored in both modes so a relay connect after this call copies it into the new
        // connection.
        this.timeout = timeout;
        SocketConnection conn = this.connection;
        if(conn != null) {
            conn.soTimeout = timeout;
        } else {
            super.setSoTimeout(timeout);
        }

    }

    public int getSoTimeout() throws SocketException {
        SocketConnection conn = this.connection;
        return conn != null?conn.soTimeout:super.getSoTimeout();
    }

    public void setTcpNoDelay(boolean on) throws SocketException {
        // TCP options have no meaning for a relay channel and are ignored there.
        if(this.connection == null) {
            super.setTcpNoDelay(on);
        }

    }

    public void setKeepAlive(boolean on) throws SocketException {
        if(this.connection == null) {
            super.setKeepAlive(on);
        }

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the throwable is rethrown as is; the return type
        // exists only so callers can write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
