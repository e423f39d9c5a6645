package com.m57.hermescontrol.data.ws;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.FlowCollector;
import unnamed.ClientCapabilitiesParams;
import unnamed.RpcMethod;
import unnamed.RpcMethods;

public final class ReplayEpochHandler implements FlowCollector {
    /**
     * The socket whose events this follows. The first commit reaches it through RemoteCalls, the
     * process-wide holder EventTracker (out of the build); SocketManager holds the same rpcHandler,
     * sequencer and request call.
     */
    private final SocketManager remoteCalls;

    public ReplayEpochHandler(SocketManager remoteCalls) {
        this.remoteCalls = remoteCalls;
    }

    @Override
    public final Object emit(Object o, Continuation continuation) {
        WsEvent value = (WsEvent) o;
        // Every other event type is ignored.
        if (value instanceof WsEvent.GatewayReady) {
            try {
                RpcMethod request = RpcMethods.CLIENT_CAPABILITIES;
                // The call is issued before the epoch is read, so it runs even when no epoch is
                // present.
                // The reply is dropped unread.
                remoteCalls.callRpcMethod(request.name, remoteCalls.rpcHandler.buildParams(request, new ClientCapabilitiesParams()), id -> {
                    remoteCalls.ignoreReply(id);
                    return Unit.INSTANCE;
                }, false);
            } catch (Throwable ignored) {
                // A failed call must not prevent the epoch update below
            }

            Map<String, Object> data = ((WsEvent.GatewayReady) value).getData();
            String epoch = null;
            Object rawEpoch;
            if (data != null) {
                rawEpoch = data.get("replay_epoch");
            } else {
                rawEpoch = null;
            }

            if (rawEpoch instanceof String) {
                epoch = (String) rawEpoch;
            }

            EventSequencer seq = remoteCalls.sequencer;
            // A missing, non-string or empty epoch leaves both currentSessionId and seenEvents
            // untouched.
            if (epoch != null && epoch.length() != 0) {
                // A different epoch invalidates everything tracked under the previous one
                if (seq.currentSessionId != null && !Intrinsics.areEqual(seq.currentSessionId, epoch)) {
                    seq.lastSeqBySession.clear();
                }
                seq.currentSessionId = epoch;
            }
        }

        return Unit.INSTANCE;
    }
}
