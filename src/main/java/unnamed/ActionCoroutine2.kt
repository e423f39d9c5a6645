/*
 * Bundles many separate UI callbacks into one callable object. Each instance stores three untyped
 * arguments and a selector, and invoke() casts the arguments to the types that branch expects
 * before running it. Most branches work on a view model: they update its uiState flow, then launch
 * a task object in viewModelScope or in a passed CoroutineScope. Other branches only rewrite
 * Compose MutableState holders or call a passed lambda. Each stateIndex must be paired with
 * arguments of exactly the expected types and order, or the cast throws ClassCastException.
 */
package unnamed

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope

import com.m57.hermescontrol.data.model.McpServer
import com.m57.hermescontrol.data.model.MoaConfigPreset
import com.m57.hermescontrol.data.model.MoaConfigResponse
import com.m57.hermescontrol.data.model.ModelProvider
import com.m57.hermescontrol.data.model.ProcessInfo
import com.m57.hermescontrol.data.model.SessionInfo
import com.m57.hermescontrol.data.model.SessionTreeItem
import com.m57.hermescontrol.data.model.ToolsetEnvVar

import java.util.Collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * stateIndex selects the branch: 0 to 23 each have their own branch, and any other value falls
 * through to the listener-removal branch at the end.
 */
class ActionCoroutine2(
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?,
    val stateIndex: Int,
) : () -> Any? {
    /**
     * Branch 0 returns a ScreenController, 6 returns true, 12 returns the built ly0, 22 returns
     * the result of dragDuration.value.a, and the rest return Unit.
     */
    override fun invoke(): Any? =
        when (stateIndex) {
            0 -> {
                // The controller receives the ScreenState and RepositoryState values read at
                // invoke time, as a snapshot, rather than the holders themselves.
                val verdict = firstArg as sl1
                val self = secondArg as ScreenViewModel
                val dispatchScope = thirdArg as ScreenActions
                val state = verdict.value as ScreenState
                val tabs = (self.repository.state as r93).value as RepositoryState
                val icon = ScreenInputs(tabs, state)
                ScreenController(self, state, dispatchScope, icon)
            }
            1 -> {
                val statuses = thirdArg as List<*>
                val self = secondArg as ScreenViewModel
                val scope = firstArg as CoroutineScope
                scope.launch(block = ScreenTask(self, statuses, null, 23))
                Unit
            }
            2 -> {
                val iter = thirdArg as pi2
                val map = secondArg as wy4
                val token = firstArg as (wg3, pi2) -> Any?
                val permit = map.m as yg3
                // permit.y and the per-iter wg3 entry are created lazily and cached, so repeated
                // calls with the same iter reuse one entry.
                val wx = permit.y ?: wx3().also { permit.y = it }
                val existing = (wx.g(iter) ?: wg3(permit).also { wx.m(iter, it) }) as wg3
                // The entry's m flag is reset to false on every call, including when the entry is
                // reused, before token runs.
                existing.m = false
                token(existing, iter)
                Unit
            }
            3 -> {
                val tiers = firstArg as ItemsViewModel
                val changed = secondArg as String
                val toolsetNode = thirdArg as MutableState<Any?>
                toolsetNode.value = null
                val state = tiers.uiState
                // Only one item can be pending at a time; while another id is pending, the call
                // only clears toolsetNode and launches nothing.
                if (state.value.pendingItemId == null) {
                    state.update { it.copy(pendingItemId = changed) }
                    tiers.viewModelScope.launch(block = ItemsTask(tiers, changed, null, 4))
                }
                Unit
            }
            4 -> {
                val providers = firstArg as List<String>
                val currentName = secondArg as MutableState<String>
                val providerName = thirdArg as MutableState<MoaConfigResponse>
                // At least two names are required so that a replacement exists. For providers [a,
                // b, c] with current b, the replacement is a, the first remaining name in list
                // order. If default_preset was b it becomes a, b is dropped from presets, and the
                // current name becomes a. With one name nothing changes.
                if (providers.size > 1) {
                    val lowestProvider = (providers - currentName.value).first()
                    providerName.value =
                        with(providerName.value) {
                            val replacement = if (providerName.value.default_preset == currentName.value) {
                                lowestProvider
                            } else {
                                providerName.value.default_preset
                            }
                            copy(default_preset = replacement, presets = presets - currentName.value)
                        }
                    currentName.value = lowestProvider
                }
                Unit
            }
            5 -> {
                val preset = firstArg as MoaConfigPreset?
                val providerName = secondArg as MutableState<MoaConfigResponse>
                val presetName = thirdArg as MutableState<String>
                // A null preset does nothing. Otherwise the aggregator is appended to
                // reference_models, and the result is stored under presetName, replacing any entry
                // with the same name.
                preset?.let { config ->
                    val updated = config.copy(reference_models = config.reference_models + config.aggregator)
                    providerName.value =
                        with(providerName.value) {
                            copy(
                                presets = with(providerName.value.presets) {
                                    if (isEmpty()) {
                                        // An empty map becomes an immutable single-entry map. A
                                        // non-empty map is copied into a LinkedHashMap, so
                                        // insertion order is kept and an existing key keeps its
                                        // position.
                                        Collections.singletonMap(presetName.value, updated)
                                    } else {
                                        LinkedHashMap(this).also { map ->
                                            map[presetName.value] = updated
                                        }
                                    }
                                },
                            )
                        }
                }
                Unit
            }
            6 -> {
                val view = firstArg as zj5
                val context = secondArg as CoroutineScope
                val intervalMs = thirdArg as zj5
                // The os3 task is launched only when view.d.b(ak5.Expanded) yields true, but the
                // branch returns true either way.
                if (view.d.b(ak5.Expanded) as Boolean) {
                    context.launch(block = os3(intervalMs, null, 6))
                }
                true
            }
            7 -> {
                val iter = firstArg as (String, String) -> Any?
                val token = secondArg as ModelProvider
                val keyName = thirdArg as String
                // Forwards the provider's slug, not the whole provider, together with the key
                // name.
                iter(token.slug, keyName)
                Unit
            }
            8 -> {
                val selection = firstArg as ArrayList<*>
                val self = secondArg as g65
                val loadJob = thirdArg as () -> Any?
                repeat(selection.size - self.a().size) { loadJob() }
                Unit
            }
            9 -> {
                val scope = firstArg as CoroutineScope
                val dispatchScope = secondArg as NavigationEntry
                val permit = thirdArg as gr1
                // The request is dismissed immediately after the launch and does not wait for
                // DismissTask to run.
                scope.launch(block = DismissTask(permit, null, 2))
                AppNavigator.dismiss(dispatchScope.request)
                Unit
            }
            10 -> {
                val window = firstArg as Context
                val actionMessage = secondArg as String
                val activatedAt = thirdArg as ic4
                // A pending navigation request takes priority: it is cleared before being
                // dismissed.
                AppNavigator.pendingRequest.value?.let {
                    AppNavigator.pendingRequest.value = null
                    AppNavigator.dismiss(it)
                } ?: run {
                    // With the last press stored at 10000 ms, a press at 11500 ms is 1500 ms later
                    // and finishes the activity. A press at 12500 ms is 2500 ms later, so it
                    // records 12500 and shows the toast. If window is not an Activity, the finish
                    // step does nothing.
                    val now = System.currentTimeMillis()
                    // a second press within two seconds closes the activity
                    if (now - activatedAt.h() < 2000L) {
                        (window as? Activity)?.finish()
                    } else {
                        activatedAt.i(now)
                        Toast.makeText(window, actionMessage, Toast.LENGTH_SHORT).show()
                    }
                }
                Unit
            }
            11 -> {
                val result = firstArg as (i25) -> Any?
                val timestamp = secondArg as p24
                val snapshot = thirdArg as sy4
                // params is the shared p24.i0 object. result fills it, and its A, B and the
                // derived J are then compared with the copies cached on timestamp in V, Y and X.
                val params = p24.i0
                result(params)
                val sizeUnchanged = timestamp.V == params.A
                val offsetChanged = timestamp.Y != params.B
                val payload = params.A.a(params.D, params.G, params.F)
                params.J = payload
                val outlineUnchanged = timestamp.X == payload?.u()
                // snapshot.m becomes true whenever the u() of the new payload differs from the
                // cached X, even when nothing else changed.
                snapshot.m = !outlineUnchanged
                if (!sizeUnchanged || offsetChanged || !outlineUnchanged) {
                    timestamp.V = params.A
                    timestamp.Y = params.B
                    // When J or its u() is null, both the cached X and the bounds W fall back to
                    // ix4.e.
                    timestamp.X = params.J?.u() ?: ix4.e
                    var bounds = ix4.e
                    params.J?.u()?.let {
                        val rounded = ce0.Y(it)
                        bounds = ix4(rounded.a, rounded.b, rounded.c, rounded.d)
                    }
                    timestamp.W = bounds
                    // G.G() runs only once Z is set, so the first pass never triggers it. After
                    // that it runs when B changed, or when Y is set and A changed.
                    if (timestamp.Z && (offsetChanged || (timestamp.Y && !sizeUnchanged))) {
                        timestamp.G.G()
                    }
                }
                // Z is set after every pass, so it only ever turns true here.
                timestamp.Z = true
                Unit
            }
            12 -> {
                val reference = firstArg as bb2?
                val windowModel = secondArg as mo5
                val intervalCache = thirdArg as q74
                // When reference is present, windowModel.a receives c(reference) minus t before
                // the recent intervals are read.
                reference?.let { windowModel.a(windowModel.c(it) - windowModel.t) }
                val recentIntervals = qe0.p(windowModel, null, windowModel.t, null)
                val lastDeviceInterval = (recentIntervals.lastOrNull() as ny0?)?.b
                var deviceIntervals: List<Any?> = intervalCache.g(lastDeviceInterval)
                if (lastDeviceInterval != null && deviceIntervals.isNotEmpty()) {
                    // the first pending entry is replaced by one tied to the last known id
                    val first = deviceIntervals.first() as ny0
                    deviceIntervals = listOf(ny0(first.a, null, lastDeviceInterval)) + deviceIntervals.drop(1)
                }
                // Recent intervals come first and cached device intervals follow.
                // intervalCache.k() is passed alongside to ly0.
                val intervals = recentIntervals + deviceIntervals
                ly0(intervals, intervalCache.k())
            }
            13 -> {
                val controller = firstArg as ProcessesViewModel
                val process = secondArg as ProcessInfo
                val idValue = thirdArg as MutableState<Any?>
                val sessionId = process.sessionId
                val state = controller.uiState
                // Without an active session, only the error is set and no task is launched. With
                // one, a kill starts only when no other kill is in progress.
                ActiveSessionStore.instance.sessionId.value?.let { activeSession ->
                    if (state.value.killingSessionId == null) {
                        state.update { it.copy(killingSessionId = sessionId) }
                        controller.viewModelScope.launch(
                            block = RemoteTask(activeSession, sessionId, controller, null, 14),
                        )
                    }
                } ?: state.update { it.copy(error = "No active session \u2014 cannot kill.") }
                // The idValue holder is cleared in every case, whether or not a kill was started.
                idValue.value = null
                Unit
            }
            14 -> {
                val controller = firstArg as EditorViewModel
                val action = secondArg as p66
                val idValue = thirdArg as MutableState<String?>
                // The task receives the held id and the editor's current text as a String. The
                // holder is cleared afterwards in either case.
                idValue.value?.let {
                    val text = action.e().p.toString()
                    controller.viewModelScope.launch(block = EditorTask(controller, it, text, null, 2))
                }
                idValue.value = null
                Unit
            }
            15 -> {
                val window = firstArg as Context
                val token = secondArg as String
                val keyName = thirdArg as MutableState<Boolean>
                (window.getSystemService("clipboard") as? ClipboardManager)?.let { manager ->
                    manager.setPrimaryClip(ClipData.newPlainText(null, token))
                    // The flag is set only after the clip was written; if the clipboard service
                    // cannot be obtained, the flag keeps its previous value.
                    keyName.value = true
                }
                Unit
            }
            16 -> {
                val permit = firstArg as McpServersViewModel
                val entry = secondArg as McpServer
                val keyName = thirdArg as String
                val name = entry.name
                // Busy servers are skipped, so repeated taps do not launch overlapping requests
                // for the same name.
                if (!permit.isServerBusy(name)) {
                    permit.viewModelScope.launch(block = RemoteTask(permit, keyName, name, null, 7))
                }
                Unit
            }
            17 -> {
                val permit = firstArg as McpServersViewModel
                val value = secondArg as McpServer
                val context = thirdArg as (Any?) -> Any?
                if (!value.isPluginOwned && !permit.isServerBusy(value.name)) {
                    // Plugin-owned or busy servers are ignored. Any earlier OAuth job is cancelled
                    // before the new one starts, so at most the latest flow keeps running from
                    // here.
                    permit.oauthJob?.cancel(null)
                    permit.uiState.update { it.copy(statusMessage = "Starting OAuth authorization\u2026") }
                    permit.viewModelScope.launch(block = OAuthTask(permit, value, context, null, 28))
                }
                Unit
            }
            18 -> {
                val context = firstArg as SessionsViewModel
                val message = secondArg as String
                val selectedSession = (thirdArg as MutableState<SessionsUiState>).value.renameTitle
                // A title that is empty or only whitespace resets the rename state with an error.
                // Any other title goes to RenameTask together with the second argument.
                if (selectedSession.isBlank()) {
                    context.uiState.update {
                        it.copy(renamingSessionId = null, renameTitle = "", error = "Title cannot be empty")
                    }
                } else {
                    context.viewModelScope.launch(block = RenameTask(context, message, selectedSession, null, 6))
                }
                Unit
            }
            19 -> {
                val controller = firstArg as SessionsViewModel
                val tree = secondArg as SessionInfo
                // In selection mode a tap toggles the session's selection; otherwise it opens the
                // session.
                if ((thirdArg as MutableState<SessionsUiState>).value.selectionMode) {
                    controller.toggleSelection(tree.id)
                } else {
                    AppNavigator.openSession(tree.id, false, true)
                }
                Unit
            }
            20 -> {
                val key = firstArg as SessionsViewModel
                val dispatcher = secondArg as SessionInfo
                val dispatchScope = thirdArg as SessionTreeItem
                // The rename starts from the tree item's display title rather than a title read
                // from the SessionInfo.
                key.startRename(dispatcher.id, dispatchScope.displayTitle)
                Unit
            }
            21 -> {
                val controller = firstArg as BackupViewModel
                val value = secondArg as CoroutineScope
                val context = thirdArg as Context
                // A new BackupCallbacks is built on each call and handed to the download task.
                val conn = BackupCallbacks(value, controller, context, 10)
                controller.uiState.value.archivePath?.let { code ->
                    controller.downloadJob?.cancel(null)
                    // Any previous download is cancelled, and the new job is stored in downloadJob
                    // so the next call can cancel it. A missing archivePath only sets an error.
                    controller.downloadJob = controller.viewModelScope.launch(
                        block = DownloadTask(controller, conn, code, null),
                    )
                } ?: run {
                    controller.uiState.update { it.copy(error = "No backup archive available") }
                }
                Unit
            }
            22 -> {
                val event = firstArg as hd
                val scope = secondArg as jl1
                val dragDuration = thirdArg as MutableState<ix4>
                // delta packs two floats. For example, with 3.0f in the high half and 4.0f in the
                // low half, x is k0(3.0f) and y is k0(4.0f).
                val delta = ia6.q(event)
                val x = scope.k0(Float.fromBits((delta shr 32).toInt()))
                val y = scope.k0(Float.fromBits((delta and 0xffffffffL).toInt()))
                // x in the high 32 bits, y in the low 32 bits
                val offset = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
                dragDuration.value.a(offset)
            }
            23 -> {
                val result = firstArg as ToolsetsViewModel
                val context = secondArg as ToolsetEnvVar
                val page = thirdArg as MutableState<Any?>
                // Unlike branch 3, there is no guard against an operation already pending: the key
                // is marked pending and the task is launched on every call.
                page.value = null
                val key = context.key
                result.uiState.update { it.copy(pendingEnvKey = key) }
                result.viewModelScope.launch(block = EnvVarTask(result, key, null, 0))
                Unit
            }
            else -> {
                // The branch undoes two registrations: ownerView is removed as an attach-state
                // listener, and specificScrollState is removed from the collection
                // sp3.U(scrollState).a.
                val scrollState = firstArg as d0
                val ownerView = secondArg as wi
                val specificScrollState = thirdArg as so6
                scrollState.removeOnAttachStateChangeListener(ownerView)
                sp3.U(scrollState).a.remove(specificScrollState)
                Unit
            }
        }
}
