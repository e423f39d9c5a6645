package com.m57.hermescontrol.data.ws;

import unnamed.br;
import unnamed.e90;
import unnamed.iv4;
import unnamed.qj5;

public abstract class EventBus {
    /**
     * Sized by 16 and 1, with DROP_OLDEST as the overflow policy. readOnlyEvents wraps this same
     * instance.
     */
    public static final qj5 events = br.d(16, 1, e90.DROP_OLDEST);
    public static final iv4 readOnlyEvents = new iv4(EventBus.events);
}
