/*
 * Acts as one Callback whose create() returns a different value depending on the integer kind
 * fixed at construction. Most kinds hand back a shared instance, a model object or a serializer
 * obtained from another class. A few build something new on each call: a vector icon parsed from
 * path data, three HTTP clients with different timeouts, cookie, interceptor and redirect
 * settings, and an enum serializer. Two kinds run startup hooks and return the unit value, and two
 * return null after reading a locals holder.
 */
package unnamed;

import android.graphics.PathMeasure;

import com.m57.hermescontrol.PairingScreen;
import com.m57.hermescontrol.data.model.Attachment;
import com.m57.hermescontrol.data.model.BusySendMode;
import com.m57.hermescontrol.data.model.OAuthProvidersResponse;
import com.m57.hermescontrol.data.model.PairingResponse;
import com.m57.hermescontrol.data.model.PluginCatalogCapabilities;
import com.m57.hermescontrol.data.model.PluginCatalogEntry;
import com.m57.hermescontrol.data.model.PluginCatalogResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public final class DependencyProvider implements Callback {
    /**
     * Set once in the constructor and never changed. Any value outside 0 to 28, negative ones
     * included, reaches the default branch of create().
     */
    public final int kind;

    public DependencyProvider(int i) {
        this.kind = i;
    }

    @Override
    public final Object create() {
        // Used for the second-based durations in the client-building cases 9 to 11. Kind 10 still
        // uses milliseconds for its read timeout.
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // Returned by the kinds that are called only for the side effect of running the startup
        // hooks.
        Unit unit = Unit.a;
        // Each kind selects which value this callback creates.
        switch (this.kind) {
            case 0: {
                StaticLocal primaryLocal = PrimaryLocals.local;
                return LocalDefaults.primary;
            }
            case 1: {
                HookState hookState = StartupHooks.state;
                // Kinds 1 and 2 behave identically: they run the hooks and return the unit value
                // instead of a built object.
                StartupHooks.run();
                return unit;
            }
            case 2: {
                HookState hookState = StartupHooks.state;
                StartupHooks.run();
                return unit;
            }
            case 3: {
                TaskScope scope = TaskScopes.create(EmptyContext.instance);
                // cancel is called on the new scope, with null as the cause, before the scope is
                // returned.
                TaskScopes.cancel(scope, null);
                return scope;
            }
            case 4:
                return DefaultHolder.instance;
            case 5:
                return SingletonHolder.instance;
            case 6: {
                IconBuilder iconBuilder = new IconBuilder("Neurology", 24.0f, 24.0f, 960.0f, 960.0f, 0L, 0, false, 224);
                EmptyList emptyList = EmptyList.m;
                // The group called translate carries 960 as its last offset. This moves the
                // negative y coordinates used by the path data, which starts at 390,-120, into the
                // positive 0 to 960 range of the viewport.
                iconBuilder.addGroup("translate", 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 960.0f, emptyList);
                int fillType = PathDefaults.fillType;
                PathDataParser pathParser = new PathDataParser(1);
                ArrayList arrayList = pathParser.nodes;
                // Reuses the parser's node list when one exists and clears it, so nodes from an
                // earlier parse are not kept. Otherwise it creates the list, so parse always
                // writes into an empty list.
                if (arrayList == null) {
                    arrayList = new ArrayList();
                    pathParser.nodes = arrayList;
                } else {
                    arrayList.clear();
                }
                pathParser.parse("M390-120q-51 0-88-35.5T260-241q-60-8-100-53t-40-106q0-21 5.5-41.5T142-480q-11-18-16.5-38t-5.5-42q0-61 40-105.5t99-52.5q3-51 41-86.5t90-35.5q26 0 48.5 10t41.5 27q18-17 41-27t49-10q52 0 89.5 35t40.5 86q59 8 99.5 53T840-560q0 22-5.5 42T818-480q11 18 16.5 38.5T840-400q0 62-40.5 106.5T699-241q-5 50-41.5 85.5T570-120q-25 0-48.5-9.5T480-156q-19 17-42 26.5t-48 9.5Zm130-590v460q0 21 14.5 35.5T570-200q20 0 34.5-16t15.5-36q-21-8-38.5-21.5T550-306q-10-14-7.5-30t16.5-26q14-10 30-7.5t26 16.5q11 16 28 24.5t37 8.5q33 0 56.5-23.5T760-400q0-5-.5-10t-2.5-10q-17 10-36.5 15t-40.5 5q-17 0-28.5-11.5T640-440q0-17 11.5-28.5T680-480q33 0 56.5-23.5T760-560q0-33-23.5-56T680-640q-11 18-28.5 31.5T613-587q-16 6-31-1t-20-23q-5-16 1.5-31t22.5-20q15-5 24.5-18t9.5-30q0-21-14.5-35.5T570-760q-21 0-35.5 14.5T520-710Zm-80 460v-460q0-21-14.5-35.5T390-760q-21 0-35.5 14.5T340-710q0 16 9 29.5t24 18.5q16 5 23 20t2 31q-6 16-21 23t-31 1q-21-8-38.5-21.5T279-640q-32 1-55.5 24.5T200-560q0 33 23.5 56.5T280-480q17 0 28.5 11.5T320-440q0 17-11.5 28.5T280-400q-21 0-40.5-5T203-420q-2 5-2.5 10t-.5 10q0 33 23.5 56.5T280-320q20 0 37-8.5t28-24.5q10-14 26-16.5t30 7.5q14 10 16.5 26t-7.5 30q-14 19-32 33t-39 22q1 20 16 35.5t35 15.5q21 0 35.5-14.5T440-250Zm40-230Z", arrayList);
                ArrayList arrayList2 = pathParser.nodes;
                // If the parser's list is null, the empty list is used and the path has no nodes.
                List pathNodes = arrayList2 != null ? arrayList2 : emptyList;
                iconBuilder.addPath(1.0f, 1.0f, 1.0f, 4.0f, 0.0f, 1.0f, 0.0f, 0, 0, 0, new SolidBrush(ColorValues.defaultColor), null, "NeurologyPath", pathNodes);
                return iconBuilder.build();
            }
            case 7:
                return OAuthProvidersResponse.a();
            case 8:
                // Kind 8 wraps a client built with defaults, while kinds 9 to 11 set up their
                // builders explicitly.
                return new CallFactoryNetworkClient(new HttpClient());
            case 9: {
                HttpClientBuilder builder = new HttpClientBuilder();
                // fallback is the same object as builder, not a copy. The failure path therefore
                // still returns a builder with the cookie jar, interceptor, pool, timeouts and
                // retry flag already applied.
                Object fallback = builder;
                CookieStore cookieStore = CookieStore.instance;
                builder.cookieJar = CookieStore.jar();
                builder.networkInterceptors.add(new RequestInterceptor());
                builder.connectionPool = Stores.connectionPool;
                builder.connectTimeout(15L, timeUnit);
                builder.readTimeout(30L, timeUnit);
                builder.writeTimeoutMillis = DurationChecks.checkDuration("timeout", 15L, timeUnit);
                builder.retryOnConnectionFailure = true;
                TlsSettings tlsSettings = TlsSettings.instance;
                // If the TLS setup fails, the builder is used as configured so far.
                Object result;
                try {
                    builder.sslSocketFactory((SSLSocketFactory) TlsSettings.socketFactory.getValue(), (X509TrustManager) TlsSettings.trustManager.getValue());
                    HostnameVerifier verifier = (HostnameVerifier) TlsSettings.hostnameVerifier.getValue();
                    // The route database is cleared only when the new verifier differs from the
                    // one already on the builder.
                    if (!verifier.equals(builder.hostnameVerifier)) {
                        builder.routeDatabase = null;
                    }
                    builder.hostnameVerifier = verifier;
                    ClientSetup.apply(builder, new BuilderAction(21));
                    result = builder;
                } catch (Throwable th) {
                    // Any Throwable thrown while reading the TLS values or running the extra setup
                    // action becomes a FailureResult instead of propagating out of create().
                    result = new FailureResult(th);
                }
                // Uses result unless the try failed; either way the chosen object is the same
                // builder instance.
                HttpClientBuilder configured = (HttpClientBuilder) (!(result instanceof FailureResult) ? result : fallback);
                return new HttpClient(configured);
            }
            case 10: {
                // Kind 10 starts from the shared client's builder. It sets a 0 ms read timeout, a
                // 30 second ping interval and disables both kinds of redirect.
                HttpClientBuilder builder = Stores.client().newBuilder();
                CookieStore cookieStore = CookieStore.instance;
                builder.cookieJar = CookieStore.jar();
                builder.readTimeout(0L, TimeUnit.MILLISECONDS);
                timeUnit.getClass();
                builder.pingIntervalMillis = DurationChecks.checkDuration("interval", 30L, timeUnit);
                // Unlike kind 9, the interceptor goes into the application interceptor list rather
                // than the network one.
                builder.interceptors.add(new RequestInterceptor());
                builder.followRedirects = false;
                builder.followSslRedirects = false;
                return new HttpClient(builder);
            }
            case 11: {
                // Kind 11 also starts from the shared client's builder, but sets 5 second connect
                // and read timeouts and disables plain redirects only.
                HttpClientBuilder builder = Stores.client().newBuilder();
                CookieStore cookieStore = CookieStore.instance;
                builder.cookieJar = CookieStore.jar();
                builder.connectTimeout(5L, timeUnit);
                builder.readTimeout(5L, timeUnit);
                builder.followRedirects = false;
                return new HttpClient(builder);
            }
            case 12:
                return new DefaultState();
            case 13:
                return PairingResponse.a();
            case 14:
                return PairingResponse.b();
            case 15:
                return PairingScreen.a();
            case 16:
                return new PathMeasureWrapper(new PathMeasure());
            case 17:
                return new Adapter(Attachment.$serializer.INSTANCE, 0);
            case 18:
                return BusySendMode.Companion.serializer();
            case 19:
                return PendingSendState.Companion.serializer();
            case 20: {
                PendingSendState[] values = PendingSendState.values();
                values.getClass();
                // The serializer is given the enum's fully qualified name and the array from
                // values().
                return new EnumValueSerializer("com.m57.hermescontrol.ui.chat.PendingSendState", values);
            }
            case 21: {
                DynamicLocal dynamicLocal = DynamicLocals.local;
                // Kinds 21 and 23 read a locals holder and return null as their value.
                return null;
            }
            case 22: {
                DefaultDispatcher defaultDispatcher = AppDefaults.dispatcher;
                return AppLogger.shared;
            }
            case 23: {
                StaticLocal optionalLocal = OptionalLocals.local;
                return null;
            }
            case 24:
                return PluginCatalogCapabilities.b();
            case 25:
                return PluginCatalogCapabilities.d();
            case 26:
                return PluginCatalogCapabilities.a();
            case 27:
                return PluginCatalogCapabilities.c();
            case 28:
                return PluginCatalogEntry.a();
            // Every kind not matched above returns the plugin catalog response from here.
            default:
                return PluginCatalogResponse.b();
        }
    }
}
