package com.m57.hermescontrol.data.ws;

import java.util.Map;

import unnamed.HermesMessageHandler;
import unnamed.RemoteCalls;
import unnamed.d45;
import unnamed.er0;
import unnamed.j71;
import unnamed.nj6;
import unnamed.nu3;
import unnamed.ts2;
import unnamed.v32;

public final class ReplayEpochHandler implements v32 {
    @Override
    public final Object i(Object o, j71 continuation) {
        WsEvent value = (WsEvent) o;
        // Every other event type is ignored.
        if (value instanceof WsEvent.GatewayReady) {
            try {
                nu3 request = d45.a0;
                // The call is issued before the epoch is read, so it runs even when no epoch is
                // present.
                RemoteCalls.callRpcMethod((String) request.n, RemoteCalls.rpcHandler.c(request, new er0()), new HermesMessageHandler(7), false);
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

            EventSequencer seq = RemoteCalls.socketRequester;
            // A missing, non-string or empty epoch leaves both currentSessionId and seenEvents
            // untouched.
            if (epoch != null && epoch.length() != 0) {
                // A different epoch invalidates everything tracked under the previous one
                if (seq.currentSessionId != null && !ts2.g(seq.currentSessionId, epoch)) {
                    seq.seenEvents.clear();
                }
                seq.currentSessionId = epoch;
            }
        }

        return nj6.a;
    }
}
