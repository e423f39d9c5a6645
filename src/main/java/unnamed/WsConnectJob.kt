/*
 * Suspends while a WsEventCollector collects WsEventBus events through FlowStage.
 */
package unnamed

import com.m57.hermescontrol.data.ws.WsEventBus

internal suspend fun wsConnectJob(
  scope: CoroutineScope3,
  sy: BooleanFlag,
  nb: PairOverLanContinuation,
) {
  FlowStage(WsEventBus.events, 6).collect(WsEventCollector(sy, scope, nb))
}
