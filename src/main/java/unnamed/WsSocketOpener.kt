/*
 * Suspending helpers for slot-driven screens and the Hermes socket: decoding a cached analytics
 * snapshot, moving pager or list positions, running a pending action, and opening the WebSocket.
 * Opening refreshes a ticket, checks whether to open, builds the URL from session values, and
 * keeps the socket only if the attempt is still current.
 */
package unnamed

import android.util.Log
import com.m57.hermescontrol.data.model.AnalyticsResponse
import com.m57.hermescontrol.data.model.ModelsAnalyticsResponse
import com.m57.hermescontrol.data.ws.HermesWsClient
import java.util.regex.Pattern
import kotlin.math.abs

internal suspend fun loadAnalyticsPair(
  attachments: AttachmentStore,
  slot: Int,
): ColorPair? =
  try {
    val c =
      AnalyticsCacheStore.delegate
        .getValue(attachments.context, AnalyticsCacheStore.properties[0])
        .data
    val ldS = FlowReads.first(c)
    // Entries are keyed by slot plus ":default", so slot 3 reads "3:default". A missing entry
    // returns null.
    val cb =
      (ldS as AnalyticsSnapshot)
        .entries["$slot:default"] ?: return null
    val aS = NetworkModule.json
    val dt = aS.decode(AnalyticsResponse.serializer(), cb.analyticsJson)
    // A blank models JSON leaves the pair's second value null, while the analytics value is still
    // returned.
    val mt = cb.modelsJson.takeIf { !it.isBlank() }?.let {
      aS.decode(ModelsAnalyticsResponse.serializer(), it)
    }
    ColorPair(dt, mt)
  } catch (e: Exception) {
    // Any failure while reading or decoding also yields null.
    null
  }

internal suspend fun animateIfNeeded(
  store: PageSelector,
  slot: Int,
) {
  store.pager.scrollTo(slot)
}

internal suspend fun snapIfNeeded(
  store: SnapList,
  slot: Int,
) {
  store.awaitLayout()
  store.scrollTo(store.positionFor(slot), 0.0f, true)
}

internal suspend fun loadDataStoreAndSync(
  store: ScrollRequest,
  slot: Int,
) {
  store.controller.animateTo(slot, store.spec)
}

internal suspend fun sendRequest(
  store: InputController,
  slot: Int,
) {
  // Slot 1 and slot -1 both run the pending action, and every other slot does nothing.
  if (abs(slot) == 1) {
    val action = store.pendingAction
    if (action != null) {
      ScopeRunner.run(ScopedTask(action, null, 17))
    }
  }
}

internal suspend fun openSocket(
  socket: HermesWsClient,
  slot: Int,
) {
  if (!socket.refreshTicket(slot)) {
    Log.w("HermesWsClient", "Aborting openSocket: WS ticket refresh failed")
    return
  }
  if (!socket.shouldOpen(slot)) return
  val m = AppSession.settings().snapshot().authToken
  // A blank auth token is replaced by the literal "token".
  val s = if (m.isBlank()) "token" else m
  val urlFactory = AppSession.urlFactory()
  val cpR2 = AppSession.clientId()
  val h =
    urlFactory.buildUrl(
      "api/ws",
      s,
      cpR2 ?: "",
      UrlUtils.normalizeBase(AppSession.preferences.serverUrl.value),
    )
  // Redacted copy of the URL; the result is not used.
  Pattern
    .compile("token=[^&]+")
    .matcher(h)
    .replaceAll("token=REDACTED")
  val requestBuilder = RequestBuilder(5)
  requestBuilder.url(h)
  val hW =
    NetworkModule.sharedClient.value
      .newWebSocket(
        HttpRequest(requestBuilder),
        WsListener(socket, slot),
      )
  // Keep the socket only if this attempt is still the current one and the client is open.
  synchronized(socket.lock) {
    if (socket.generation.get() == slot && !socket.closed.get()) {
      socket.webSocket = hW
    } else {
      // The check and the assignment share one lock. A socket whose slot no longer matches the
      // generation, or that was opened after a close, is cancelled instead of stored.
      hW.cancel()
    }
  }
}
