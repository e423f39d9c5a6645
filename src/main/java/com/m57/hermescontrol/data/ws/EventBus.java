/*
 * Holds one process-wide event stream, with a read-only view for subscribers.
 */
package com.m57.hermescontrol.data.ws;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

public abstract class EventBus {
    /**
     * Replays the last 16 events to new subscribers; overflow drops the oldest instead of
     * suspending.
     */
    public static final MutableSharedFlow events = SharedFlowKt.MutableSharedFlow(16, 1, BufferOverflow.DROP_OLDEST);
    public static final SharedFlow readOnlyEvents = FlowKt.asSharedFlow(EventBus.events);
}
