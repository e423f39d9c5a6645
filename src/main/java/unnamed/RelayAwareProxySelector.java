/*
 * A ProxySelector that sends relay hosts out directly and leaves every other URI to the platform's
 * default selector. A host counts as a relay only when it ends with the relay suffix, compared
 * with case, and RelayHost.parseRelayId accepts the part before that suffix. select and
 * connectFailed both repeat this test.
 */
package unnamed;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collection;
import java.util.List;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class RelayAwareProxySelector extends ProxySelector {
   @Override
   public final void connectFailed(URI uri, SocketAddress address, IOException exception) {
      if (uri != null) {
         Regex relayPattern = RelayHost.RELAY_PATTERN;
         String host = uri.getHost();
         String relayId = null;
         if (host != null) {
            if (!StringsKt.endsWith(host, ".relay.aiturk.invalid", false)) {
               // Clearing host makes a non-relay host skip parseRelayId, so relayId stays null.
               host = null;
            }
            if (host != null) {
               relayId = RelayHost.parseRelayId(StringsKt.removeSuffix(host, (CharSequence) ".relay.aiturk.invalid"));
            }
         }
         // Failures for relay hosts are not passed on to the default selector.
         if (relayId != null) {
            return;
         }
      }
      try {
         ProxySelector selector = ProxySelector.getDefault();
         if (selector != null) {
            // Anything thrown by the default selector is swallowed, so reporting a failure never
            // raises.
            selector.connectFailed(uri, address, exception);
         }
      } catch (Throwable ignored) {}
   }

   @Override
   public final List select(URI uri) {
      List list = null;
      if (uri != null) {
         Regex relayPattern = RelayHost.RELAY_PATTERN;
         String host = uri.getHost();
         String relayId;
         if (host != null) {
            if (!StringsKt.endsWith(host, ".relay.aiturk.invalid", false)) {
               host = null;
            }
            if (host != null) {
               relayId = RelayHost.parseRelayId(StringsKt.removeSuffix(host, (CharSequence) ".relay.aiturk.invalid"));
            } else {
               relayId = null;
            }
         } else {
            relayId = null;
         }
         // Relay hosts always connect without a proxy.
         if (relayId != null) {
            // Example: a host made of an accepted relay id plus the suffix gets NO_PROXY even when
            // the default selector would choose a proxy.
            return CollectionsKt.listOf(Proxy.NO_PROXY);
         }
      }
      Object result;
      try {
         ProxySelector selector = ProxySelector.getDefault();
         if (selector != null) {
            // A missing default selector, a throw from it or an empty list all fall back to a
            // direct connection, so select never returns an empty list.
            result = selector.select(uri);
         } else {
            result = null;
         }
      } catch (Throwable e) {
         result = new Result.Failure(e);
      }
      List proxies = (List) (result instanceof Result.Failure ? null : result);
      if (proxies != null) {
         if (!((Collection) proxies).isEmpty()) {
            list = proxies;
         }
         if (list != null) {
            return list;
         }
      }
      list = CollectionsKt.listOf(Proxy.NO_PROXY);
      return list;
   }
}
