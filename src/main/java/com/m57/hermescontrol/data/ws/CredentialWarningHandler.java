package com.m57.hermescontrol.data.ws;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.text.StringsKt;
import kotlinx.coroutines.flow.FlowCollector;

public final class CredentialWarningHandler implements FlowCollector {
    /**
     * The socket whose events this reads. The first commit reaches it through RemoteCalls, the
     * process-wide holder EventTracker (out of the build); SocketManager holds its latestResponse.
     */
    private final SocketManager remoteCalls;

    public CredentialWarningHandler(SocketManager remoteCalls) {
        this.remoteCalls = remoteCalls;
    }

    @Override
    public final Object emit(Object o, Continuation continuation) {
        WsEvent value = (WsEvent) o;
        Map<String, Object> data = (Map<String, Object>) null;
        if (value != null) {
            if (value instanceof WsEvent.GatewayReady) {
                data = ((WsEvent.GatewayReady) value).getData();
            } else if (value instanceof WsEvent.SessionInfo) {
                data = ((WsEvent.SessionInfo) value).getData();
            }
        }

        Map<String, Object> obj = data;
        Object warning;
        if (data != null) {
            warning = obj.get("credential_warning");
        } else {
            warning = null;
        }

        String wmsg = warning instanceof String ? (String) warning : null;
        // Only strings that are not blank are published. A missing or non-string warning leaves
        // latestResponse unchanged.
        if (wmsg != null && !StringsKt.isBlank(wmsg)) {
            remoteCalls.latestResponse.setValue(wmsg);
        }

        return Unit.INSTANCE;
    }
}
