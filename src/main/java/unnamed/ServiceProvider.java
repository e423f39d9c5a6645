/*
 * Supplies one value per index through get. Most indexes return serializer factories or fixed
 * instances. Others build HTTP clients and TLS trust and pinning helpers, produce random
 * identifiers, evict idle pooled connections or navigate to a screen. The index is fixed at
 * construction, so each instance always produces the same kind of value. Any Throwable, checked or
 * not, is rethrown unchanged through sneakyThrow, and indexes outside 0 to 28 fall to the default
 * branch.
 */
package unnamed;

import com.m57.hermescontrol.AccountConnectorsScreen;
import com.m57.hermescontrol.AchievementsScreen;
import com.m57.hermescontrol.AiturkPairScreen;
import com.m57.hermescontrol.AnalyticsScreen;
import com.m57.hermescontrol.SkillsScreen;
import com.m57.hermescontrol.data.model.AchievementsResponse;
import com.m57.hermescontrol.data.model.ActionStatusResponse;
import com.m57.hermescontrol.data.model.ActiveSessionsResponse;
import com.m57.hermescontrol.data.model.ActiveWorkersResponse;
import com.m57.hermescontrol.data.model.AddMcpServerRequest;
import com.m57.hermescontrol.data.model.AnalyticsResponse;
import com.m57.hermescontrol.data.model.AnalyticsSkills;

import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class ServiceProvider implements ClickAction {
    public final int index;

    public ServiceProvider(int index) {
        this.index = index;
    }

    @Override
    public final Object get() {
        try {
            int i = this.index;
            switch (i) {
                case 0:
                    return AccountConnectorsScreen.serializerFactory();
                case 1:
                    return AchievementsResponse.serializerFactory();
                case 2:
                    return AchievementsScreen.serializerFactory();
                case 3:
                    return ActionStatusResponse.serializerFactory();
                case 4:
                    return ActiveSessionsResponse.serializerFactory();
                case 5:
                    return ActiveWorkersResponse.serializerFactory();
                case 6: {
                    RandomSource defaultSource = RandomProvider.DEFAULT;
                    // nextInt(2147418112) yields 0 to 2147418111, so adding 65536 gives 65536 to
                    // Integer.MAX_VALUE without overflow.
                    return Integer.valueOf(RandomProvider.DEFAULT.impl().nextInt(2147418112) + 65536);
                }
                case 7:
                    return UUID.randomUUID().toString();
                case 8:
                    return AddMcpServerRequest.fieldSerializerFactory();
                case 9:
                    return AddMcpServerRequest.serializerFactory();
                case 10:
                    return new Adapter(ElementSerializer.INSTANCE, 0);
                case 11:
                    return new Adapter(ItemSerializer.INSTANCE, 0);
                case 12: {
                    // Evicts idle connections: each one with no active calls is removed from the
                    // pool's queue and barred from new exchanges under its own lock.
                    ConnectionPoolImpl pool = (ConnectionPoolImpl) HttpClientProvider.get().connectionPool.delegate;
                    Iterator it = ((ConcurrentLinkedQueue) pool.connections).iterator();
                    while (it.hasNext()) {
                        PooledConnection connection = (PooledConnection) it.next();
                        Socket socket;
                        synchronized (connection) {
                            if (connection.calls.isEmpty()) {
                                it.remove();
                                connection.noNewExchanges = true;
                                socket = connection.socket;
                            } else {
                                socket = null;
                            }
                        }
                        // The socket is closed after the lock is released, and only for
                        // connections removed above.
                        if (socket != null) {
                            NetUtil.closeQuietly(socket);
                        }
                    }
                    // Once the queue is empty, the pending cleanup task is cancelled.
                    if (((ConcurrentLinkedQueue) pool.connections).isEmpty()) {
                        ((CleanupTask) pool.cleanupTask).cancel();
                    }
                    return UnitValue.INSTANCE;
                }
                case 13: {
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // Passing a null KeyStore makes the factory use the platform's default trust
                    // store.
                    trustManagerFactory.init((KeyStore) null);
                    TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                    ArrayList arrayList = new ArrayList();
                    int length = trustManagers.length;
                    int i2 = 0;
                    while (i2 < length) {
                        TrustManager trustManager = trustManagers[i2];
                        // Only X509 trust managers are kept, and the filtered list goes to
                        // CollectionJoiner.single.
                        if (trustManager instanceof X509TrustManager) {
                            arrayList.add(trustManager);
                        }
                        i2++;
                    }
                    return (X509TrustManager) CollectionJoiner.single(arrayList);
                }
                case 14: {
                    HttpClientBuilder builder = new HttpClientBuilder();
                    // Builds a client with default settings only to read its hostname verifier.
                    return new HttpClient(builder).hostnameVerifier;
                }
                case 15: {
                    CertificatePins pins = CertificatePins.INSTANCE;
                    X509TrustManager trustManager = (X509TrustManager) CertificatePins.platformTrustManager.getValue();
                    MethodReference pinFor = new MethodReference(1, pins, CertificatePins.class, "pinFor", "pinFor(Ljava/lang/String;)Ljava/lang/String;", 0, 0, 7);
                    MethodReference pinsForHost = new MethodReference(1, pins, CertificatePins.class, "pinsForHost", "pinsForHost$app(Ljava/lang/String;)Ljava/util/Collection;", 0, 0, 8);
                    // Wraps the platform trust manager with method references to
                    // CertificatePins.pinFor and pinsForHost.
                    return new PinningTrustManager(trustManager, pinFor, pinsForHost);
                }
                case 16: {
                    CertificatePins pins = CertificatePins.INSTANCE;
                    X509TrustManager trustManager = (X509TrustManager) CertificatePins.pinnedTrustManager.getValue();
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // Null key managers and a null random source make the TLS context use its
                    // defaults for those, leaving the pinned trust manager to judge server
                    // certificates.
                    sslContext.init(null, new X509TrustManager[]{trustManager}, null);
                    SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                    return new SocketFactoryWrapper(socketFactory);
                }
                case 17: {
                    CertificatePins pins = CertificatePins.INSTANCE;
                    HostnameVerifier hostnameVerifier = (HostnameVerifier) CertificatePins.hostnameVerifier.getValue();
                    MethodReference pinFor = new MethodReference(1, pins, CertificatePins.class, "pinFor", "pinFor(Ljava/lang/String;)Ljava/lang/String;", 0, 0, 6);
                    // Wraps the default hostname verifier with a reference to
                    // CertificatePins.pinFor.
                    return new PinningHostnameVerifier(hostnameVerifier, pinFor);
                }
                case 18:
                    return AiturkPairScreen.serializerFactory();
                case 19: {
                    ClientConfig clientConfig = ClientConfigHolder.CONFIG;
                    // Indexes 19 and 21 both return the same shared config.
                    return ClientConfigHolder.CONFIG;
                }
                case 20: {
                    HttpClientBuilder builder = new HttpClientBuilder();
                    TimeUnit timeUnit = TimeUnit.SECONDS;
                    // All three timeouts are 10 seconds; the write timeout is stored directly
                    // after NetUtil.checkDuration.
                    builder.connectTimeout(10L, timeUnit);
                    builder.readTimeout(10L, timeUnit);
                    builder.writeTimeoutMillis = NetUtil.checkDuration("timeout", 10L, timeUnit);
                    // Both redirect flags are turned off on this client.
                    builder.followRedirects = false;
                    builder.followSslRedirects = false;
                    return new HttpClient(builder);
                }
                case 21:
                    return ClientConfigHolder.CONFIG;
                case 22: {
                    ModuleHandle module = ModuleRegistry.INSTANCE;
                    return DefaultModule.INSTANCE;
                }
                case 23: {
                    KeySerializer keySerializer = KeySerializer.INSTANCE;
                    CachedWindowSerializer cachedWindowSerializer = CachedWindowSerializer.INSTANCE;
                    return new KeyValueSerializer(keySerializer, cachedWindowSerializer);
                }
                case 24:
                    return AnalyticsResponse.fieldSerializerFactory();
                case 25:
                    return AnalyticsResponse.serializerFactory();
                case 26:
                    return AnalyticsResponse.nestedSerializerFactory();
                case 27:
                    return AnalyticsScreen.serializerFactory();
                case 28: {
                    ScreenNavigator navigator = NavigationCenter.NAVIGATOR;
                    // Navigates to the skills screen as a side effect and returns Unit.
                    NavigationCenter.navigateTo(SkillsScreen.INSTANCE);
                    return UnitValue.INSTANCE;
                }
                default:
                    // Reached for index 29 and for any other value outside 0 to 28, including
                    // negatives.
                    return AnalyticsSkills.serializerFactory();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast is not checked at runtime and the original Throwable
        // propagates as it is; the RuntimeException return type only lets callers write throw
        // before the call.
        throw (T) thrown;
    }
}
