/*
 * Builds a process-wide JSON-RPC over WebSocket stack in its static initializer and exposes it
 * through static methods. All of its actors share one coroutine scope: a heartbeat actor, an event
 * sequencer, an RpcHandler and a SocketManager. The handler and the manager also share one lock
 * object. Four coroutines are launched as soon as the class is initialized. sendRequest and
 * startRequest register a pending request with the RpcHandler and return a deferred result guarded
 * by a timeout job. callRpcMethod and the two call helpers build a request and hand it to
 * SocketManager.submit. sendResponse writes a result message straight through the handler's
 * sender.
 */
package unnamed;

import android.content.Context;

import com.m57.hermescontrol.data.ws.EventSequencer;
import com.m57.hermescontrol.data.ws.JsonRpcRequest;
import com.m57.hermescontrol.data.ws.RpcHandler;
import com.m57.hermescontrol.data.ws.SocketManager;
import com.m57.hermescontrol.data.ws.SocketStartupTask;

import java.util.LinkedHashMap;
import java.util.Map;

import online.turkservis.aiturk.mobil.R;

public final class EventTracker {
    public static final Object EMPTY = null;
    public static final EventTracker INSTANCE = new EventTracker();
    public static final EventBuffer requestChannel;
    public static final EventStream outgoing;
    public static final EventSequencer socketRequester;
    public static final RpcHandler rpcHandler;
    public static final SocketManager socketManager;
    public static final StateView connectionState;
    public static final MutableState _latestResponse;
    public static final StateView latestResponse;

    static {
        // This single lock is passed to both RpcHandler and SocketManager.
        Object lock = new Object();
        Dispatcher2 dispatcher = AppDispatchers.shared;
        AppLogger logger = AppLogger.INSTANCE;
        ContextElement job = ContextFactory.create();
        logger.getClass();
        // The scope combines the logger context with a fresh job, and every coroutine below is
        // launched in it.
        TaskScope scope = Scopes.create(ContextMerger.plus(logger, job));
        SocketSettings settings = new SocketSettings();
        // Holds up to 2048 queued events. Once the buffer is full, DROP_OLDEST discards the oldest
        // event instead of suspending the sender.
        requestChannel = BufferFactory.create(2048, 1, OverflowStrategy.DROP_OLDEST);
        outgoing = new EventStream(requestChannel);
        SocketLambda socketCallback5 = new SocketLambda(5);
        SocketSuspendBlock heartbeatBlock = new SocketSuspendBlock(2, null);
        SocketLambda socketCallback6 = new SocketLambda(6);
        SocketLambda socketCallback7 = new SocketLambda(7);
        // Bound reference to INSTANCE.monotonicTimeMs, which the heartbeat actor receives as its
        // clock.
        MethodRef clock = new MethodRef(0, INSTANCE, EventTracker.class, "monotonicTimeMs", "monotonicTimeMs()J", 0, 0, 10);
        IndexedLambda indexedCallback26 = new IndexedLambda(26);
        IndexedLambda indexedCallback27 = new IndexedLambda(27);
        HeartbeatActor heartbeatActor = new HeartbeatActor(scope, socketCallback5, heartbeatBlock, socketCallback6, socketCallback7, clock, indexedCallback26, indexedCallback27);
        SocketBlock requesterBlock = new SocketBlock(2, null, 2);
        IndexedLambda indexedCallback28 = new IndexedLambda(28);
        IndexedLambda indexedCallback29 = new IndexedLambda(29);
        IndexedAction requesterAction = new IndexedAction(7);
        socketRequester = new EventSequencer(scope, requesterBlock, indexedCallback28, indexedCallback29, requesterAction);
        JsonDefaults jsonDefaults = Stores.jsonDefaults;
        IndexedFactory paramsFactory = new IndexedFactory(19);
        RpcLambda rpcCallback0 = new RpcLambda(0);
        RpcLambda rpcCallback1 = new RpcLambda(1);
        SocketLambda socketCallback8 = new SocketLambda(8);
        IndexedAction rpcAction8 = new IndexedAction(8);
        RpcLambda rpcCallback2 = new RpcLambda(2);
        RpcLambda rpcCallback3 = new RpcLambda(3);
        RpcLambda rpcCallback4 = new RpcLambda(4);
        RpcLambda rpcCallback5 = new RpcLambda(5);
        IndexedAction rpcAction9 = new IndexedAction(9);
        rpcHandler = new RpcHandler(scope, jsonDefaults, paramsFactory, rpcCallback0, rpcCallback1, socketCallback8, rpcAction8, lock, rpcCallback2, rpcCallback3, rpcCallback4, rpcCallback5, rpcAction9);
        RpcLambda rpcCallback6 = new RpcLambda(6);
        // Constructed last because it takes the heartbeat actor, the requester and the handler
        // built above.
        socketManager = new SocketManager(scope, lock, settings, heartbeatActor, socketRequester, rpcHandler, rpcCallback6);
        connectionState = socketManager.connectionState;
        _latestResponse = StateFlows.create(null);
        // latestResponse starts out null and offers a read-only view of _latestResponse.
        latestResponse = StateViews.readOnly(_latestResponse);
        // These launches run during class initialization, so the first access to any static member
        // starts the socket coroutines.
        CoroutineBuilders.launch(scope, null, new LaunchBlock(2, null, 8), 3);
        CoroutineBuilders.launch(scope, null, new LaunchBlock(2, null, 9), 3);
        CoroutineBuilders.launch(scope, null, new SocketStartupTask(2, null), 3);
        CoroutineBuilders.launch(scope, null, new SocketBlock(2, null, 1), 3);
    }

    // Bits in defaults mark the arguments left at their default values.
    public static Object sendRequest(EventTracker tracker, RpcMethod method, Object params, long timeoutMs, SuspendHandle continuation, int defaults) {
        // Bit 4 in defaults selects a 120000 ms timeout, and bit 8 clears flag. For example,
        // defaults = 12 gives a 120000 ms timeout with flag false, while defaults = 0 keeps
        // timeoutMs and sets flag to true.
        long timeout = (defaults & 4) != 0 ? 120000L : timeoutMs;
        boolean flag = (defaults & 8) == 0;
        tracker.getClass();
        method.getClass();
        String name = (String) method.name;
        RpcHandler rpcHandler = EventTracker.rpcHandler;
        // The params are built for the method, the request is started, and the handler then awaits
        // the deferred result with the given continuation.
        return rpcHandler.await(method, startRequest(name, rpcHandler.buildParams(method, params), timeout, flag), continuation);
    }

    public static void disconnectSocket() {
        socketManager.disconnect();
    }

    public static void closeSession(EventTracker tracker) {
        tracker.getClass();
        socketManager.close(false);
    }

    public static void failPendingRequests(EventTracker tracker) {
        // Every request still pending with the handler is failed with this error, using code 6.
        ApiException error = new ApiException("Connection lost \u2014 request cancelled", 6);
        tracker.getClass();
        rpcHandler.failPending(error);
    }

    public static PendingResult startRequest(String name, Map params, long timeoutMs, boolean flag) {
        params.getClass();
        RpcHandler rpcHandler = EventTracker.rpcHandler;
        rpcHandler.getClass();
        PendingResult result = Deferreds.create();
        Context appContext = ConnectivityHelper.appContext;
        // Methods that are unavailable in this build fail right away.
        if (ConnectivityHelper.blockedMethods.contains(name) && ConnectivityHelper.isRestricted()) {
            String message;
            // The error uses code 4, and its message comes from the string resource, or from the
            // built-in text when that lookup returns null.
            result.fail(new ApiException((message = ConnectivityHelper.getString(R.string.aiturk_feature_unavailable)) == null
                    ? "This feature is not available in this version of Nimbus IDE." : message, 4));
            return result;
        }
        // The handler registers the request under a new id, and the ResponseCallback completes
        // result when a response arrives.
        String id = (String) rpcHandler.pendingRequests.register(name, params, new ResponseCallback(rpcHandler, name, result, flag));
        // Once result completes, by any path, RequestCleanup runs for this id.
        result.onCompletion(new RequestCleanup(2, rpcHandler, id));
        PendingEntry entry = (PendingEntry) rpcHandler.entries.get(id);
        // A timeout job is only started when an entry exists for the id. The job is stored on that
        // entry.
        if (entry != null) {
            entry.timeoutJob = CoroutineBuilders.launch(rpcHandler.scope, null, new TimeoutTask(timeoutMs, rpcHandler, id, name, null), 3);
        }
        return result;
    }

    // Sends a JSON-RPC 2.0 result for the given request id; blank ids are ignored.
    public static void sendResponse(JsonValue result, String id) {
        id.getClass();
        result.getClass();
        RpcHandler rpcHandler = EventTracker.rpcHandler;
        rpcHandler.getClass();
        if (StringChecks.isBlank(id)) {
            return;
        }
        // LinkedHashMap keeps insertion order, so the message lists jsonrpc, then id, then result.
        // The values that put returns for earlier keys are unused.
        LinkedHashMap map = new LinkedHashMap<>();
        JsonValue previousVersion = (JsonValue) JsonMaps.putString("2.0", map, "jsonrpc");
        JsonValue previousId = (JsonValue) JsonMaps.putString(id, map, "id");
        JsonValue previousResult = (JsonValue) map.put("result", result);
        String message = new JsonMapValue(map).toString();
        // Sent straight through the handler's sender rather than through SocketManager.submit.
        rpcHandler.sender.send(message);
    }

    public static String sendRequestWithContext(RpcMethod method, Object params, Function1Callback callback) {
        method.getClass();
        // Always passes true as the flag to callRpcMethod.
        return callRpcMethod((String) method.name, rpcHandler.buildParams(method, params), callback, true);
    }

    public static String callRpcMethod(String name, Map params, Function1Callback callback, boolean flag) {
        JsonRpcRequest request = rpcHandler.buildRequest(name, params);
        // Returns the string produced by SocketManager.submit for this request.
        return socketManager.submit(request, callback, flag);
    }

    public static String callWithBoolean(String first, String second, Function1Callback callback, boolean flag) {
        first.getClass();
        second.getClass();
        SocketManager manager = socketManager;
        manager.getClass();
        RpcHandler handler = manager.rpcHandler;
        RpcMethod method = RpcMethods.flaggedPair;
        String name = (String) method.name;
        Boolean boxed = flag;
        // The flag is only sent when it is set.
        Boolean flagOrNull = !flag ? null : boxed;
        // The params carry first, second and the flag, which is null when unset. The request is
        // submitted with true.
        return manager.submit(handler.buildRequest(name, handler.buildParams(method, new FlaggedPairParams(first, second, flagOrNull))), callback, true);
    }

    public static String callWithStrings(String first, String second, Function1Callback callback) {
        first.getClass();
        second.getClass();
        SocketManager manager = socketManager;
        manager.getClass();
        RpcHandler handler = manager.rpcHandler;
        RpcMethod method = RpcMethods.pair;
        // Same path as callWithStrings' sibling, but with PairParams and without a flag.
        return manager.submit(handler.buildRequest((String) method.name, handler.buildParams(method, new PairParams(first, second))), callback, true);
    }
}
