package com.m57.hermescontrol.data.ws;

import java.util.Map;

import unnamed.RemoteCalls;
import unnamed.dv5;
import unnamed.j71;
import unnamed.nj6;
import unnamed.v32;

public final class CredentialWarningHandler implements v32 {
    public static final CredentialWarningHandler INSTANCE = new CredentialWarningHandler();

    @Override
    public final Object i(Object o, j71 continuation) {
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
        // Only strings that dv5.A0 rejects are published. A missing or non-string warning leaves
        // latestResponse unchanged.
        if (wmsg != null && !dv5.A0(wmsg)) {
            RemoteCalls.latestResponse.l(wmsg);
        }

        return nj6.a;
    }
}
