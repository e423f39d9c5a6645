/*
 * Republishes each collected change event on the shared EventBus stream.
 */
package com.m57.hermescontrol.data.ws;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class ChangeEventForwarder implements FlowCollector {
    public static final ChangeEventForwarder INSTANCE = new ChangeEventForwarder();

    @Override
    public final Object emit(Object o, Continuation continuation) {
        WsEvent.ChangeEvent value = (WsEvent.ChangeEvent) o;
        // On this DROP_OLDEST flow tryEmit never fails; a full buffer drops its oldest event
        // instead.
        EventBus.events.tryEmit(value);
        return Unit.INSTANCE;
    }
}
