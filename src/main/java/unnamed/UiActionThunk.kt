/*
 * Zero-argument callback whose invoke runs one of eighteen UI actions chosen by switchId, with the
 * four untyped fields cast differently in each branch. The two secondary constructors fix the id
 * at 14 and 13 and map typed arguments onto owner, state, value and handler. The actions include
 * clipboard copies, a camera capture into a cached temp file, chat input and sends, opening a URL,
 * a temporary composer state swap, animation retargeting, kanban and task updates, preset
 * creation, and sheet dismissal. Every branch returns Unit except 5, which returns the result of
 * callRpc.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.FileProvider
import com.m57.hermescontrol.data.model.MoaConfigPreset
import com.m57.hermescontrol.data.model.MoaConfigResponse
import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class UiActionThunk(
    val owner: Any?,
    val state: Any?,
    val value: Any?,
    val handler: Any?,
    val switchId: Int,
) : () -> Any? {

    constructor(owner: gr1, state: jl1, value: is5, handler: is5, extra: is5) :
        this(owner, state, value, handler, 14)

    /**
     * The arguments are reordered: state receives the dismiss callback and value receives the
     * scope, which matches the casts in branch 13.
     */
    constructor(owner: zj5, value: CoroutineScope, handler: zm, state: Function0<Any?>) :
        this(owner, state, value, handler, 13)

    override fun invoke(): Any? {
        // Used only in branch 15, as the fallback when there is no setup command.
        val emptyText = ""
        when (switchId) {
            0 -> {
                (owner as fm1).i(state as Function0<Any?>, value as dm1, handler as n73)
                return Unit
            }
            1 -> {
                val node = owner as up6
                val firstState = state as MutableState<Any?>
                val secondState = value as MutableState<Any?>
                val thirdState = handler as MutableState<Any?>
                // ob0.V runs only when node.b is set; otherwise the call does nothing.
                if (node.b != null) {
                    ob0.V(node, firstState, secondState, thirdState)
                }
                return Unit
            }
            2 -> {
                val context = owner as Context
                val uriState = state as MutableState<Any?>
                val launcherState: State<Any?> = value as MutableState<Any?>
                val captureTarget = handler as vh3
                try {
                    // The file name is camera_ followed by a US-locale yyyyMMdd_HHmmss timestamp
                    // and an underscore. createTempFile then adds its own unique part before .jpg,
                    // so two captures in the same second still get distinct files in the cache
                    // directory.
                    val file = File.createTempFile(
                        "camera_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + "_",
                        ".jpg",
                        context.cacheDir,
                    )
                    // The authority is the package name plus .fileprovider. getUriForFile fails if
                    // no provider is declared for it. The URI is stored in uriState before the
                    // launcher is invoked, and the callback also receives the same URI.
                    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
                    uriState.value = uri
                    (launcherState.value as Function1<Any?, Any?>).invoke(CallbackThunk(22, captureTarget, uri))
                } catch (e: Exception) {
                    // Any failure, from file creation, URI lookup or the launcher, is only logged.
                    // If the launcher itself threw, uriState still holds the new URI.
                    Log.e("ChatScreen", "Camera launch failed", e)
                }
                return Unit
            }
            3 -> {
                val interceptor = owner as ImagePasteInterceptor
                val chatViewModel = state as ChatViewModel
                val textState = value as p66
                val controller = handler as ul0
                // Input is ignored while the interceptor's busy flag is true. mp3.h and
                // controller.a(true) run only when handleInput accepts the current text.
                if (!(interceptor.busyState.value as Boolean)) {
                    if (ChatViewModel.handleInput(chatViewModel, textState.e().p.toString())) {
                        mp3.h(textState)
                        controller.a(true)
                    }
                }
                return Unit
            }
            4 -> {
                val chatViewModel = owner as ChatViewModel
                val key = state as String
                val url = value as String
                val context = handler as Context
                val tracker = chatViewModel.sessionTracker
                // The tracker fields are set before startActivity is called, so they are already
                // in place when the VIEW intent leaves this screen.
                tracker.pendingKey = key
                tracker.isAwaiting = true
                tracker.isCompleted = false
                val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                intent.addFlags(268435456)
                context.startActivity(intent)
                return Unit
            }
            5 -> {
                val chatViewModel = owner as ChatViewModel
                val pending = state as PendingSend
                val resultRef = value as Ref.ObjectRef<*>
                val request = handler as SendRequest
                // The send is handed to callRpc with d45.e, a key built from the pending request
                // id, and a SendThunk (id 7) that carries the view model, the result ref, the
                // pending send and the request. Its result is returned as is.
                val remoteCalls = chatViewModel.remoteCalls
                val dispatcher = d45.e
                val key = RequestKey(pending.requestId)
                val action = SendThunk(chatViewModel, resultRef, pending, request, 7)
                return remoteCalls.callRpc(dispatcher, key, action)
            }
            6 -> {
                val text = owner as String
                val onSelected = state as Function1<Any?, Any?>
                val selectedState = value as MutableState<Any?>
                val visibleState = handler as MutableState<Any?>
                // The selection is stored before onSelected runs, so the callback already sees the
                // updated state; hiding comes last.
                selectedState.value = text
                onSelected.invoke(text)
                visibleState.value = false
                return Unit
            }
            7 -> {
                val composer = owner as hb2
                val target = state as te0
                val slots = value as io5
                val reference = handler as kv3
                // The tracker's b and the composer's G, o and v are saved here, then o and v are
                // cleared and target and slots are installed only for the duration of H.
                val tracker = composer.M
                val previousTarget = tracker.b
                val previousSlots = composer.G
                val previousInts = composer.o
                val previousMap = composer.v
                composer.o = null
                composer.v = null
                tracker.b = target
                // Composer state is swapped in for the call and restored afterwards, also on failure.
                try {
                    composer.G = slots
                    val previousFlag = tracker.e
                    // tracker.e is forced to false only around H and restored in the inner
                    // finally, before the outer finally restores the remaining fields.
                    try {
                        tracker.e = false
                        composer.H(reference.a, reference.g, reference.b, true)
                    } finally {
                        tracker.e = previousFlag
                    }
                } finally {
                    composer.G = previousSlots
                    composer.o = previousInts
                    composer.v = previousMap
                    tracker.b = previousTarget
                }
                return Unit
            }
            8 -> {
                val from = owner as Float
                val animation = state as zo2
                val to = value as Float
                val spec = handler as yo2
                // Nothing changes when both endpoints match the stored m and n. Otherwise both are
                // stored, p is rebuilt from spec, t.b is set to true, q is cleared and r is set.
                if (!from.equals(animation.m) || !to.equals(animation.n)) {
                    animation.m = from
                    animation.n = to
                    animation.p = n16(spec, from, to)
                    animation.t.b.value = true
                    animation.q = false
                    animation.r = true
                }
                return Unit
            }
            9 -> {
                val kanbanViewModel = owner as KanbanViewModel
                val selectedState = state as MutableState<Any?>
                val selectionModeState = value as MutableState<Any?>
                val dialogState = handler as MutableState<Any?>
                // The selection is snapshotted with ss0.W0 before the launch. The dialog closes
                // even when board is null, in which case no update starts.
                val selected = ss0.W0(selectedState.value as Set<*>)
                // StateThunk (id 11) over the selection and selection-mode states is handed to the
                // batch update as its completion.
                val onDone = StateThunk(selectedState, selectionModeState, 11)
                val board = (kanbanViewModel.uiState.value as KanbanUiState).board
                if (board != null) {
                    t31.v(t31.s(kanbanViewModel), null, KanbanBatchUpdate(onDone, null, kanbanViewModel, board, selected), 3)
                }
                dialogState.value = false
                return Unit
            }
            10 -> {
                val pendingIdState = owner as MutableState<Any?>
                val taskViewModel = state as TaskDetailViewModel
                val firstText = value as String
                val secondText = handler as String
                val value = pendingIdState.value as Long?
                if (value != null) {
                    val longValue = value.toLong()
                    val uiState = taskViewModel.uiState
                    // An update is skipped while one is already submitting. The compare-and-set
                    // loop retries until isSubmitting is set on the latest state, so concurrent
                    // changes to other fields are kept.
                    if (!(uiState.value as TaskDetailUiState).isSubmitting) {
                        // Atomically mark the state as submitting before launching the update.
                        while (true) {
                            val current = uiState.value
                            if (uiState.compareAndSet(current, (current as TaskDetailUiState).copy(isSubmitting = true))) {
                                break
                            }
                        }
                        t31.v(t31.s(taskViewModel), null, TaskUpdateJob(taskViewModel, longValue, firstText, secondText, null, 1), 3)
                    }
                }
                // The pending id is cleared in every case, including a null id or a submit already
                // in flight, so the request is dropped rather than queued.
                pendingIdState.value = null
                return Unit
            }
            11 -> {
                var preset = owner as MoaConfigPreset?
                val nameState = state as MutableState<Any?>
                val configState = value as MutableState<Any?>
                val selectedState = handler as MutableState<Any?>
                // The typed name goes through dv5.a1 and must fail dv5.A0 and not already be a
                // preset key. Otherwise nothing changes, and nameState keeps its text.
                val name = dv5.a1(nameState.value as String).toString()
                if (!dv5.A0(name) && !(configState.value as MoaConfigResponse).presets.containsKey(name)) {
                    // Without a given preset, one is built from the current config's reference
                    // models, aggregator, both temperatures and max_tokens.
                    if (preset == null) {
                        preset = MoaConfigPreset(
                            (configState.value as MoaConfigResponse).reference_models,
                            (configState.value as MoaConfigResponse).aggregator,
                            (configState.value as MoaConfigResponse).reference_temperature,
                            (configState.value as MoaConfigResponse).aggregator_temperature,
                            max_tokens = (configState.value as MoaConfigResponse).max_tokens,
                        )
                    }
                    val value = configState.value as MoaConfigResponse
                    val defaultPreset = (configState.value as MoaConfigResponse).default_preset
                    // The existing default_preset is kept unless dv5.A0 holds for it, in which
                    // case the new name becomes the default.
                    val presetName = if (dv5.A0(defaultPreset)) name else defaultPreset
                    val presets = (configState.value as MoaConfigResponse).presets
                    // An empty map becomes a singleton map. Otherwise a LinkedHashMap copy keeps
                    // the existing order and appends the new entry; for example, presets {a, b}
                    // plus the name c give {a, b, c}.
                    val map: Map<String, MoaConfigPreset> = if (presets.isEmpty()) {
                        Collections.singletonMap(name, preset)
                    } else {
                        val map1 = LinkedHashMap(presets)
                        map1.put(name, preset)
                        map1
                    }
                    // After the config is replaced, the new preset is selected and the name input
                    // is cleared.
                    configState.value = value.copy(default_preset = presetName, presets = map)
                    selectedState.value = name
                    nameState.value = ""
                }
                return Unit
            }
            12 -> {
                val sheet = owner as zj5
                val first = state as is5
                val second = value as is5
                val third = handler as is5
                // Only the three fields e, f and c of the sheet are assigned; nothing is launched
                // here.
                sheet.e = first
                sheet.f = second
                sheet.c = third
                return Unit
            }
            13 -> {
                val sheet = owner as zj5
                val scope = value as CoroutineScope
                val animation = handler as zm
                val onDismiss = state as Function0<Any?>
                // An Expanded sheet whose anchors include PartiallyExpanded launches pk0 with the
                // animation and os3 with id 0, then returns without calling onDismiss. Every other
                // case launches os3 with id 1 and passes zp(onDismiss, 5) to J on the returned
                // job.
                if ((sheet.d.c.value as ak5) == ak5.Expanded) {
                    val anchors = sheet.d.e()
                    val partial = ak5.PartiallyExpanded
                    if (anchors.a.containsKey(partial)) {
                        t31.v(scope, null, pk0(animation, null, 2), 3)
                        t31.v(scope, null, os3(sheet, null, 0), 3)
                        return Unit
                    }
                }
                t31.v(scope, null, os3(sheet, null, 1), 3).J(zp(onDismiss, 5))
                return Unit
            }
            14 -> {
                val target = owner as gr1
                val config = state as jl1
                val first = value as is5
                val second = handler as is5
                // Entered through the five-argument constructor, which sets id 14.
                target.c.value = config
                target.d = first
                target.e = second
                return Unit
            }
            15 -> {
                val scope = owner as CoroutineScope
                val profilesState: State<Any?> = state as MutableState<Any?>
                val clipboard = value as hr0
                val copiedState = handler as MutableState<Any?>
                // A null setupCommand falls back to emptyText. copiedState is set to true right
                // after the launch, without waiting for the clipboard job.
                val setupCommand = (profilesState.value as ProfilesUiState).setupCommand
                val text = cp(setupCommand ?: emptyText)
                t31.v(scope, null, ClipboardWriteJob(clipboard, text, null, 1), 3)
                copiedState.value = true
                return Unit
            }
            16 -> {
                val target = owner as s04
                val mode = state as h65
                val list = value as List<*>
                val list1 = handler as List<*>
                target.c.value = mode
                target.b.value = list
                target.d.value = list1
                return Unit
            }
            else -> {
                // Any switchId outside 0 to 16, including a negative one, lands here. The text is
                // copied in a ClipboardTextJob (id 2), and onDone runs without waiting for that
                // job.
                val scope = owner as CoroutineScope
                val onDone = state as Function0<Any?>
                val clipboard = value as hr0
                val text = handler as String
                t31.v(scope, null, ClipboardTextJob(clipboard, text, null, 2), 3)
                onDone.invoke()
                return Unit
            }
        }
    }
}
