package com.m57.hermescontrol.data.ws;

import unnamed.j71;
import unnamed.nj6;
import unnamed.v32;

public final class ChangeEventForwarder implements v32 {
    public static final ChangeEventForwarder INSTANCE = new ChangeEventForwarder();

    @Override
    public final Object i(Object o, j71 continuation) {
        // This cast assumes only ChangeEvent values arrive here. Any other type throws
        // ClassCastException.
        WsEvent.ChangeEvent value = (WsEvent.ChangeEvent) o;
        // Republishes onto the shared bus. The result of j is ignored.
        EventBus.events.j(value);
        return nj6.a;
    }
}
