/*
 * Wraps an X509TrustManager so TLS server certificates can be pinned per endpoint. Server checks
 * given an SSLEngine or Socket build a host:port string and ask pinLookup for a pin. If a pin
 * comes back, only the leaf certificate's fingerprint is compared against it. With no pin, the
 * check defers to the delegate, using its engine- or socket-aware form when the delegate is an
 * X509ExtendedTrustManager. The host-string overload first checks the leaf against every
 * fingerprint from trustedHostLookup, then falls back to the delegate.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import kotlin.Result;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class PinningTrustManager extends X509ExtendedTrustManager {
    public final X509TrustManager delegate;
    public final Function1 pinLookup;
    public final Function1 trustedHostLookup;

    public PinningTrustManager(
            final X509TrustManager delegate,
            final Function1 pinLookup,
            final Function1 trustedHostLookup
    ) {
        super();
        // The getClass calls act as null checks, throwing NullPointerException before anything is
        // stored or checked.
        delegate.getClass();
        this.delegate = delegate;
        this.pinLookup = pinLookup;
        this.trustedHostLookup = trustedHostLookup;
    }

    @Override
    public final void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        chain.getClass();
        authType.getClass();

        // Client chains never consult either lookup and always go to the delegate's plain check.
        this.delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkClientTrusted(
            final X509Certificate[] chain,
            final String authType,
            final SSLEngine engine
    ) throws CertificateException {
        chain.getClass();
        authType.getClass();

        this.delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkClientTrusted(
            final X509Certificate[] chain,
            final String authType,
            final Socket socket
    ) throws CertificateException {
        chain.getClass();
        authType.getClass();

        this.delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        chain.getClass();
        authType.getClass();

        // Without an engine or socket there is no endpoint, so this overload goes straight to the
        // delegate's plain check.
        this.delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(
            final X509Certificate[] chain,
            final String authType,
            final SSLEngine engine
    ) throws CertificateException {
        chain.getClass();
        authType.getClass();

        final java.lang.String pin;
        if (engine != null) {
            // The endpoint comes from the engine's peer: host srv with port 443 gives "srv:443",
            // while an unknown host or port gives no endpoint and therefore no pin.
            final java.lang.String peerHost = engine.getPeerHost();
            final java.lang.String endpoint = formatHostAndPort(engine.getPeerPort(), peerHost);
            // pinLookup receives the endpoint string and its result is cast to String; null means
            // the endpoint has no pin.
            pin = endpoint != null ? (java.lang.String) this.pinLookup.invoke(endpoint) : null;
        } else {
            pin = null;
        }

        // When a pin exists, the delegate is not called at all: the chain passes or fails on the
        // leaf fingerprint alone.
        if (pin != null) {
            PinningTrustManager.checkFingerprint(chain, pin);
        } else if (this.delegate instanceof X509ExtendedTrustManager trustManager) {
            trustManager.checkServerTrusted(chain, authType, engine);
        } else {
            this.delegate.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public final void checkServerTrusted(
            final X509Certificate[] chain,
            final String authType,
            final Socket socket
    ) throws CertificateException {
        chain.getClass();
        authType.getClass();

        java.lang.String endpoint;
        if (socket == null) {
            endpoint = null;
        } else {
            // Sockets that are not SSLSockets have no session and go straight to the address
            // fallback.
            final SSLSocket sslSocket = socket instanceof SSLSocket ? (SSLSocket) socket : null;
            SSLSession session;
            if (sslSocket != null) {
                Object handshakeSession;
                try {
                    // Any throwable from getHandshakeSession is captured as a Result.Failure and
                    // becomes a null session. The check then continues with the socket fallback
                    // instead of failing.
                    handshakeSession = sslSocket.getHandshakeSession();
                } catch (final java.lang.Throwable e) {
                    handshakeSession = new Result.Failure(e);
                }
                session = (SSLSession) (handshakeSession instanceof Result.Failure ? null : handshakeSession);
            } else {
                session = null;
            }

            if (session != null) {
                final java.lang.String peerHost = session.getPeerHost();
                endpoint = formatHostAndPort(session.getPeerPort(), peerHost);
            } else {
                endpoint = null;
            }

            // Fall back to the socket's remote address when the session has no usable peer.
            if (endpoint == null) {
                final InetAddress inetAddress = socket.getInetAddress();
                final java.lang.String hostAddress = inetAddress != null ? inetAddress.getHostAddress() : null;
                endpoint = formatHostAndPort(socket.getPort(), hostAddress);
            }
        }

        // Same pin decision as the engine overload; a socket with no formattable endpoint gets no
        // pin.
        final java.lang.String pin = endpoint != null ? (java.lang.String) this.pinLookup.invoke(endpoint) : null;

        if (pin != null) {
            PinningTrustManager.checkFingerprint(chain, pin);
        } else if (this.delegate instanceof X509ExtendedTrustManager trustManager) {
            trustManager.checkServerTrusted(chain, authType, socket);
        } else {
            this.delegate.checkServerTrusted(chain, authType);
        }
    }

    /**
     * Host-string check that returns the accepted chain as a list. A leaf matching any fingerprint
     * from trustedHostLookup returns a one-element list holding just that leaf, and the delegate
     * is skipped. Otherwise a delegate method checkServerTrusted(X509Certificate[], String,
     * String) is looked up by reflection. If found, its List result is returned, or the whole
     * chain when it returns something else. If absent, the delegate's plain check runs and the
     * chain is returned.
     */
    @SuppressWarnings("unchecked")
    public final List<X509Certificate> checkServerTrusted(
            final X509Certificate[] chain,
            final java.lang.String authType,
            final java.lang.String host
    ) {
        try {
            final X509TrustManager delegate = this.delegate;
            chain.getClass();
            authType.getClass();
            host.getClass();

            // Only the first certificate is compared, and an empty chain fails at once.
            final X509Certificate leaf = ArraysKt.firstOrNull(chain);
            if (leaf == null) {
                throw new CertificateException("Empty certificate chain");
            }

            // The lookup result is cast to an Iterable of strings; an empty one falls through to
            // the delegate.
            final Iterable<java.lang.String> fingerprints = (Iterable<java.lang.String>) this.trustedHostLookup.invoke(host);
            for (final java.lang.String fingerprint : fingerprints) {
                if (CertificateFingerprint.matches(fingerprint, leaf)) {
                    return CollectionsKt.listOf(leaf);
                }
            }

            // Use the delegate's host-aware check when it provides one.
            Object method;
            try {
                // getMethod sees public methods only, inherited ones included. A
                // NoSuchMethodException or any other throwable leaves the lookup null.
                method = delegate.getClass().getMethod(
                        "checkServerTrusted",
                        X509Certificate[].class,
                        String.class,
                        String.class
                );
            } catch (final java.lang.Throwable e) {
                method = new Result.Failure(e);
            }
            final Method hostAwareCheck = (Method) (method instanceof Result.Failure ? null : method);
            if (hostAwareCheck == null) {
                delegate.checkServerTrusted(chain, authType);
                return ArraysKt.toList(chain);
            }

            try {
                final java.lang.Object result = hostAwareCheck.invoke(delegate, chain, authType, host);
                final List<X509Certificate> list = result instanceof List ? (List<X509Certificate>) result : null;
                return list == null ? ArraysKt.toList(chain) : list;
            } catch (final InvocationTargetException e) {
                final java.lang.Throwable targetException = e.getTargetException();
                CertificateException certificateException = null;
                if (targetException instanceof CertificateException) {
                    certificateException = (CertificateException) targetException;
                }
                throw certificateException == null ? new CertificateException(e.getTargetException()) : certificateException;
            }
        } catch (final java.lang.Throwable thrown) {
            // Everything caught is rethrown unchanged, which lets the checked CertificateException
            // leave a method that declares no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        final X509Certificate[] acceptedIssuers = this.delegate.getAcceptedIssuers();
        // Throws NullPointerException if the delegate returns null instead of an array.
        acceptedIssuers.getClass();
        return acceptedIssuers;
    }

    public static java.lang.String formatHostAndPort(final int port, final java.lang.String host) {
        // Produces host:port only for a non-null, non-blank host and a positive port. A port of 0
        // or -1, or a host made only of spaces, gives null. The port is the first parameter.
        if (host != null && !StringsKt.isBlank(host) && port > 0) {
            return host + ':' + port;
        }

        return null;
    }

    public static void checkFingerprint(
            final X509Certificate[] chain,
            final java.lang.String pin
    ) throws CertificateException {
        final X509Certificate leaf = ArraysKt.firstOrNull(chain);

        if (leaf == null) {
            throw new CertificateException("Empty certificate chain");
        }

        // A mismatch, like an empty chain, surfaces as a CertificateException, which makes the
        // trust check fail.
        if (!CertificateFingerprint.matches(pin, leaf)) {
            throw new CertificateException("Acme Editor certificate fingerprint mismatch");
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends java.lang.Throwable> RuntimeException sneakyThrow(final java.lang.Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable, checked or not,
        // propagates unchanged. The RuntimeException return type only lets callers write throw
        // before the call.
        throw (T) thrown;
    }
}
