/*
 * Reduces an IOException to a short category label by inspecting the exception and the items
 * generated from it. classifyIoException looks for exception types, and for error codes or phrases
 * in the joined text of up to six items, in a fixed priority order. classifyRequestFailure first
 * returns the tag of a tagged exception found among up to eight items. Failing that, it uses a
 * shorter set of type checks over six items.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.util.Locale;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class NetworkErrorClassifier {
    /**
     * Matches one or more comma-separated pairs. Each pair is 1 to 8 lowercase letters, a colon,
     * then 1 to 24 lowercase letters, digits or underscores, as in "net:dns,io:read_fail".
     */
    public static final Regex TAG_PATTERN = new Regex("[a-z]{1,8}:[a-z0-9_]{1,24}(,[a-z]{1,8}:[a-z0-9_]{1,24})*");

    public static String classifyIoException(IOException exception) {
        Iterable causalChain = (Iterable) SequencesKt.toList(SequencesKt.take(SequencesKt.generateSequence(exception, new ErrorFunctions(15)), 6));
        // The joined text is upper-cased with Locale.ROOT, so the result does not depend on the
        // device locale. containsAny matches case-sensitively, so every needle must be upper case.
        String signalsUpper = CollectionsKt.joinToString(causalChain, " ", "", "", -1, "...", (kotlin.jvm.functions.Function1) new ErrorFunctions(16)).toUpperCase(Locale.ROOT);
        for (Throwable cause : (Iterable<Throwable>) causalChain) {
            if (cause instanceof SSLException || cause instanceof CertificateException) {
                return "tls";
            }
        }
        for (Throwable cause : (Iterable<Throwable>) causalChain) {
            if (cause instanceof UnknownHostException) {
                return "dns";
            }
        }
        // Checks run in priority order and the first hit wins. For example, a ConnectException
        // whose text holds EHOSTUNREACH gives "unreachable", not "refused", because the text check
        // comes first.
        if (containsAny(signalsUpper, "EPERM", "EACCES", "OPERATION NOT PERMITTED", "PERMISSION DENIED")) {
            return "permission";
        }
        for (Throwable cause : (Iterable<Throwable>) causalChain) {
            if (cause instanceof NoRouteToHostException || cause instanceof PortUnreachableException) {
                return "unreachable";
            }
        }
        if (containsAny(signalsUpper, "EHOSTUNREACH", "ENETUNREACH", "NO ROUTE TO HOST", "NETWORK IS UNREACHABLE")) {
            return "unreachable";
        }
        for (Throwable cause : (Iterable<Throwable>) causalChain) {
            if (cause instanceof SocketTimeoutException) {
                return "timeout";
            }
        }
        if (containsAny(signalsUpper, "ETIMEDOUT")) {
            return "timeout";
        }
        for (Throwable cause : (Iterable<Throwable>) causalChain) {
            if (cause instanceof ConnectException) {
                return "refused";
            }
        }
        // SocketTimeoutException is an InterruptedIOException and was caught above. This last
        // check catches other interrupted I/O, and only after the refused check.
        for (Throwable cause : (Iterable<Throwable>) causalChain) {
            if (cause instanceof InterruptedIOException) {
                return "timeout";
            }
        }
        return "io";
    }

    public static final boolean containsAny(String uppercaseSignals, String... needles) {
        for (String needle : needles) {
            if (StringsKt.contains(uppercaseSignals, needle, false)) {
                return true;
            }
        }
        return false;
    }

    public static String classifyRequestFailure(IOException exception) {
        Sequence causes = SequencesKt.take(SequencesKt.generateSequence(exception, new ErrorFunctions(18)), 8);
        TaggedErrorFilter filter = TaggedErrorFilter.INSTANCE;
        // The filtering sequence keeps items that TaggedErrorFilter accepts. The first of them is
        // cast to TaggedException, and its tag is returned as is.
        TaggedException tagged = (TaggedException) SequencesKt.firstOrNull(new FilteringSequence(causes, true, filter));
        if (tagged != null) {
            return tagged.tag;
        }
        Iterable causalChain = (Iterable) SequencesKt.toList(SequencesKt.take(SequencesKt.generateSequence(exception, new ErrorFunctions(14)), 6));
        for (Throwable cause : (Iterable<Throwable>) causalChain) {
            // SSLPeerUnverifiedException is an SSLException, so it is tested here as "pin" before
            // the generic "tls" check. A chain holding both an SSLException and an
            // InterruptedIOException yields "timeout".
            if (cause instanceof CertificateException || cause instanceof SSLPeerUnverifiedException) {
                return "pin";
            }
        }
        for (Throwable cause : (Iterable<Throwable>) causalChain) {
            if (cause instanceof InterruptedIOException) {
                return "timeout";
            }
        }
        for (Throwable cause : (Iterable<Throwable>) causalChain) {
            if (cause instanceof SSLException) {
                return "tls";
            }
        }
        return "network";
    }
}
