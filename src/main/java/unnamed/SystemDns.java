/*
 * DNS resolver that returns every address InetAddress.getAllByName finds for a host, as a list.
 * resolver builds a handle from the system defaults, the default lookup mode and the given config.
 * A NullPointerException from the lookup becomes an UnknownHostException that keeps it as its
 * cause.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public final class SystemDns implements DnsResolver {
    @Override
    public final ResolverHandle resolver(ResolverConfig config) {
        Platform.INSTANCE.getClass();
        LookupMode mode = LookupMode.DEFAULT;
        return new ResolverHandle(SystemDefaults.INSTANCE, mode, config);
    }

    @Override
    public final List lookup(String hostname) {
        try {
            Platform.INSTANCE.getClass();
            try {
                InetAddress[] all = InetAddress.getAllByName(hostname);
                return ArraysKt.toList(all);
            } catch (NullPointerException cause) {
                Throwable unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of ".concat(hostname));
                unknownHostException.initCause(cause);
                throw unknownHostException;
            }
        } catch (Throwable undeclared) {
            // Lets checked exceptions such as UnknownHostException leave lookup without being
            // declared.
            throw rethrow(undeclared);
        }
    }

    public final String toString() {
        return "Dns.SYSTEM";
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
