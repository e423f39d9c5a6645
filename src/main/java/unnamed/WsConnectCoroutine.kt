/*
 * Collects EventBus.events with a ChangeEventCollector built for client, suspending meanwhile.
 */
package unnamed

import com.m57.hermescontrol.data.ws.EventBus

suspend fun WsConnectCoroutine(client: SessionListViewModel) {
    EventBus.events.collect(ChangeEventCollector(client))
}
