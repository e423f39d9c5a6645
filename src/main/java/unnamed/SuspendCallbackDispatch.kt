/*
 * Bundles many unrelated one-argument callbacks into one function object. The constructor stores a
 * label, an owner and an argument, and invoke switches on the label, casts owner and argument to
 * the types that branch expects, and reads the call's input as that branch's event value. The
 * branches release handles, register accessibility listeners on resume, handle permission and
 * picker results, turn drags into deltas, draw outlines and highlights, set up lazy list items and
 * update form fields. Most return Unit, but some return a disposable or unbind action, one a
 * mapped message list and the last the event or null. A label paired with owner or argument values
 * of the wrong types fails with a ClassCastException.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.accessibility.AccessibilityManager

import com.m57.hermescontrol.data.model.Attachment
import com.m57.hermescontrol.data.model.ConnectionEnvField
import com.m57.hermescontrol.data.model.CronBlueprintField
import com.m57.hermescontrol.data.model.McpCatalogEnvVar
import com.m57.hermescontrol.data.model.ProfileInfo
import com.m57.hermescontrol.ui.chat.MessageRole

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import online.turkservis.aiturk.mobil.R

/** Several one-argument callbacks in one class; [label] selects which one runs. */
class SuspendCallbackDispatch : (Any?) -> Any? {
    /**
     * Labels 0 to 28 pick a named branch, and any other value falls through to the predicate
     * branch.
     */
    val label: Int
    /**
     * The meaning of owner and argument depends entirely on the label.
     */
    val owner: Any?
    val argument: Any?

    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? {
        when (label) {
            0 -> {
                val registry = owner as HandleRegistry
                val handle = argument as RegistryHandle
                registry.release(handle)
                return Unit
            }
            1 -> {
                val listener = owner as AccessibilityStateListener
                val manager = argument as AccessibilityManager
                // Only ON_RESUME registers listeners, and any other event returns without doing
                // anything. Each state is read before its listener is added, so the value is
                // current before the first change callback.
                if (input == LifecycleEvent.ON_RESUME) {
                    listener.enabledState.value = manager.isEnabled
                    manager.addAccessibilityStateChangeListener(listener)
                    val touchListener = listener.touchExplorationListener
                    if (touchListener != null) {
                        touchListener.enabledState.value = manager.isTouchExplorationEnabled
                        manager.addTouchExplorationStateChangeListener(touchListener)
                    }
                    // addAccessibilityServicesStateChangeListener exists only from API 33, so
                    // older devices skip the switch and voice access states.
                    if (Build.VERSION.SDK_INT >= 33) {
                        val servicesListener = listener.servicesListener
                        if (servicesListener != null) {
                            servicesListener.switchAccessState.value = AccessibilityStateListener.isSwitchAccessEnabled(manager)
                            servicesListener.voiceAccessState.value = AccessibilityStateListener.isVoiceAccessEnabled(manager)
                            manager.addAccessibilityServicesStateChangeListener(servicesListener)
                        }
                    }
                }
                return Unit
            }
            2 -> {
                val onGranted = owner as () -> Unit
                val pairingState = argument as PairingScreenState
                // The input is the permission result, and a denial shows the camera error instead
                // of running onGranted.
                if (input as Boolean) {
                    onGranted()
                } else {
                    pairingState.showError(R.string.aiturk_pair_error_camera_denied)
                }
                return Unit
            }
            3 -> {
                val node = owner as DraggableNode
                val sink = argument as DragEventSink
                val packed = (input as PackedOffset).packedValue
                // A reversed node scales the packed offset by -1, which flips the drag direction.
                val scaled = OffsetMath.scaleOffset(if (node.isReversed()) -1.0f else 1.0f, packed)
                // The low 32 bits hold the vertical component, the high 32 bits the horizontal one.
                val delta = Float.fromBits(
                    (if (node.orientation == LayoutOrientation.Vertical) scaled and 0xffffffffL else scaled shr 32).toInt()
                )
                // The component is first passed through the node's converter, and only the
                // converted delta reaches the sink.
                DragEventSink.dragBy(sink, node.deltaConverter.convert(delta))
                return Unit
            }
            4 -> {
                val host = owner as TransitionHost
                val target = argument as TransitionTarget
                // The caller receives a disposable tied to the host that wraps an action on the
                // target.
                return ScopedDisposable(host, TargetAction(target, 1))
            }
            5 -> {
                val popup = owner as PopupHostView
                val placement = argument as PopupPlacement
                // The provider is set before updatePosition, so the position is computed from the
                // new placement.
                popup.setPositionProvider(placement)
                popup.updatePosition()
                return NoOpDisposable(0)
            }
            6 -> {
                val target = owner as NodeModifierTarget
                val element = argument as ModifierElement
                // The incoming element comes first in the chain, and the stored element is
                // appended after it.
                target.applyModifier((input as ModifierElement).then(element))
                return Unit
            }
            7 -> {
                val session = owner as ActiveSession
                val reply = argument as PendingReply
                // The job is cancelled and cleared before the waiter completes, so anyone awaiting
                // the reply resumes with no job left running. Both fields are nulled, so a
                // repeated call does nothing.
                session.runningJob?.cancel()
                session.runningJob = null
                reply.waiter?.complete(Unit)
                reply.waiter = null
                return Unit
            }
            8 -> {
                val binding = owner as ObserverBinding
                val observer = argument as BoundObserver
                val directList = binding.directList
                // With a direct list, the observer's callback is added straight to it. Otherwise
                // the observer is wrapped in a group member, added to its group and added to the
                // source's observers. If both are null, error throws IllegalStateException.
                if (directList != null) {
                    ObserverList.addEntry(directList, observer.callback)
                } else {
                    val source = binding.source ?: error("Unreachable")
                    val group = observer.group
                    val link = GroupLink(null, group)
                    val member = GroupMember(group, link)
                    group.members.add(member)
                    ObserverList.addEntry(source.observers(), member)
                }
                // The returned UnbindAction holds the binding and observer that were just linked.
                return UnbindAction(0, binding, observer)
            }
            9 -> {
                val current = owner as FieldValue
                val onChange = argument as (FieldValue) -> Unit
                val updated = input as FieldValue
                // onChange is called only when the new value differs by equals, so re-emitting an
                // equal value causes no update.
                if (current != updated) {
                    onChange(updated)
                }
                return Unit
            }
            10 -> {
                val scope = owner as CoroutineScope
                val target = argument as ItemTarget
                val event = input as ItemEvent
                // The task is only launched, and invoke returns without waiting for it.
                scope.launch(block = ItemTask(event, target, null, 11))
                return Unit
            }
            11 -> {
                val child = owner as MeasuredChild
                val params = argument as LayerParams
                // The child is placed at offset (0, 0) with the layer block taken from params.
                ChildPlacement.placeAt(input as ChildPlacement, child, 0, 0, params.layerBlock, 4)
                return Unit
            }
            12 -> {
                val shape = owner as OutlineShape
                val brush = argument as PaintBrush
                val drawing = input as ContentDrawing
                // Content is drawn first, so the outline is painted on top of it.
                drawing.drawContent()
                DrawHelpers.drawOutline(drawing, shape, brush, 0.0f, null, 60)
                return Unit
            }
            13 -> {
                val holder = owner as OutlineHolder
                val brush = argument as PaintBrush
                val drawing = input as ContentDrawing
                drawing.drawContent()
                // The outline is read from the holder at draw time, so a changed outline shows on
                // the next draw.
                DrawHelpers.drawOutline(drawing, holder.outline, brush, 0.0f, null, 60)
                return Unit
            }
            14 -> {
                val scope = owner as CoroutineScope
                val actions = argument as ProfileActions
                val info = input as ProfileInfo
                // The profile task is launched in the given scope, and this call does not wait for
                // it.
                scope.launch(block = ProfileTask(actions, info, null, 0))
                return Unit
            }
            15 -> {
                val listenerOwner = owner as ListenerOwner
                val attached = argument as AttachedListener
                listenerOwner.listeners.detach(attached)
                return Unit
            }
            16 -> {
                val viewModel = owner as McpCatalogViewModel
                val envVar = argument as McpCatalogEnvVar
                val value = input as String
                val key = envVar.key
                // Adding the pair to the map replaces any existing value for that key: {A=1} plus
                // A to 2 gives {A=2}.
                viewModel.state.update { it.copy(envValues = it.envValues + (key to value)) }
                return Unit
            }
            17 -> {
                val items = owner as List<*>
                val callbacks = argument as ItemCallbacks
                val scope = input as LazyItemsScope
                val keySelector = ItemKeySelector(4)
                val size = items.size
                val key = ItemLambda(16, keySelector, items)
                val contentType = ItemLambda(17, items)
                val content = ItemRowContent(items, callbacks, 1)
                // The item count is the list size at this moment, and the key and content-type
                // lambdas receive the same list.
                scope.items(size, key, contentType, ComposableBlock(content, true, 802480018))
                return Unit
            }
            18 -> {
                val controller = owner as InputController
                val key = argument as String
                val value = input as String
                // The editor receives the value first and the key second.
                controller.editor.update(value, key)
                return Unit
            }
            19 -> {
                val tracker = owner as JobTracker
                val job = argument as TrackedJob
                // The finished job is dropped from the tracker's active collection.
                tracker.activeJobs.remove(job)
                return Unit
            }
            20 -> {
                val host = owner as LifecycleHost
                val viewModel = argument as ChatViewModel
                val observer = HostObserver(viewModel, 1)
                host.observerRegistry().register(observer)
                // The caller receives an UnbindAction holding the host and the observer just
                // registered.
                return UnbindAction(2, host, observer)
            }
            21 -> {
                val text = owner as String
                val callbackState = argument as ValueState
                val cancelled = input as Boolean
                // Runs a close that was waiting for the picker result.
                var pendingClose: (() -> Unit)? = null
                // The gate is checked under its lock. If a close was requested while the picker
                // was active, this result resets the gate and takes the pending close. If no close
                // is pending, the result is only marked as seen. The close runs after the lock is
                // released, so the lock is not held while it runs.
                synchronized(PickerGate.lock) {
                    if (PickerGate.isActive) {
                        PickerGate.resultSeen = true
                        if (PickerGate.closeRequested) {
                            PickerGate.isActive = false
                            PickerGate.resultSeen = false
                            pendingClose = PickerGate.pendingClose
                            PickerGate.pendingClose = null
                        }
                    }
                }
                pendingClose?.invoke()
                // The callback is read from state when the result arrives, so the latest callback
                // receives the text. A cancelled pick delivers nothing.
                if (!cancelled) {
                    (callbackState.value as (String) -> Unit)(text)
                }
                return Unit
            }
            22 -> {
                val context = owner as Context
                val callbackState = argument as ValueState
                val uris = input as List<Uri>
                // Runs a close that was waiting for the picker result.
                var pendingClose: (() -> Unit)? = null
                synchronized(PickerGate.lock) {
                    if (PickerGate.isActive) {
                        PickerGate.resultSeen = true
                        if (PickerGate.closeRequested) {
                            PickerGate.isActive = false
                            PickerGate.resultSeen = false
                            pendingClose = PickerGate.pendingClose
                            PickerGate.pendingClose = null
                        }
                    }
                }
                pendingClose?.invoke()
                // Uris that cannot be read are logged and left out.
                val attachments = uris.mapNotNull { uri ->
                    runCatching {
                        // The defaults are used when the provider returns no row: the last path
                        // segment, or "file", as the name, and 0 as the size.
                        var name = uri.lastPathSegment ?: "file"
                        var size = 0L
                        context.contentResolver
                            .query(uri, arrayOf("_display_name", "_size"), null, null, null)
                            ?.use { cursor ->
                                if (cursor.moveToFirst()) {
                                    val nameIndex = cursor.getColumnIndex("_display_name")
                                    val sizeIndex = cursor.getColumnIndex("_size")
                                    // getColumnIndex returns -1 for a missing column, and both the
                                    // index and the null checks keep a missing value from
                                    // replacing the default.
                                    if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
                                        name = cursor.getString(nameIndex)
                                    }
                                    if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                                        size = cursor.getLong(sizeIndex)
                                    }
                                }
                            }
                        // When the resolver reports no MIME type, the generic binary type is used.
                        val type = context.contentResolver.getType(uri) ?: "application/octet-stream"
                        Attachment(uri.toString(), name, type, size)
                    }.onFailure {
                        Log.w("ChatScreen", "Skipping unreadable picked attachment", it)
                    }.getOrNull()
                }
                (callbackState.value as (List<Attachment>) -> Unit)(attachments)
                return Unit
            }
            23 -> {
                val buffer = owner as MessageList
                val viewModel = argument as ChatViewModel
                // User messages without attachments get the media links found in their text.
                return buffer.messages.map { message ->
                    if (message.role == MessageRole.USER) {
                        val attachments = message.attachments
                        // A null attachment list and an empty one are treated the same way.
                        if (attachments == null || attachments.isEmpty()) {
                            val media = MediaLinks.extract(viewModel::gatewayMediaUrl, message.content)
                            // When nothing is extracted, attachments stay null rather than
                            // becoming an empty list.
                            return@map message.copy(attachments = if (media.isNotEmpty()) media else null)
                        }
                    }
                    message
                }
            }
            24 -> {
                val field = owner as EnvFieldKey
                val values = argument as MutableValue
                val value = input as String
                // A new map is built and assigned, rather than the old one being modified, and an
                // existing key gets the new value.
                values.value = (values.value as Map<String, String>) + (field.key to value)
                return Unit
            }
            25 -> {
                val values = owner as EnvValueMap
                val field = argument as ConnectionEnvField
                val value = input as String
                // The value is stored under the field's name, so a second edit of the same field
                // overwrites the first.
                values.put(field.name, value)
                return Unit
            }
            26 -> {
                val highlight = owner as HighlightState
                val brush = argument as PaintBrush
                val drawing = input as ContentDrawing
                drawing.drawContent()
                // The rectangle is drawn over the content only while the element is pressed or
                // focused.
                if ((highlight.pressedState.value as Boolean) || (highlight.focusedState.value as Boolean)) {
                    DrawHelpers.drawRect(drawing, brush, 0L, 0L, 0.0f, null, 126)
                }
                return Unit
            }
            27 -> {
                val items = owner as List<*>
                val state = argument as MutableValue
                val scope = input as LazyItemsScope
                val keySelector = RowKeySelector(12)
                val size = items.size
                val key = RowLambda(26, keySelector, items)
                val contentType = ItemLambda(23, items)
                val content = RowContent(items, state, 0)
                // The rows are registered the same way as the item list above, but with this
                // branch's key and content lambdas.
                scope.items(size, key, contentType, ComposableBlock(content, true, 802480018))
                return Unit
            }
            28 -> {
                val onFieldChange = owner as (String, String) -> Unit
                val field = argument as CronBlueprintField
                val value = input as String
                // The form receives the blueprint field's name together with the new text.
                onFieldChange(field.name, value)
                return Unit
            }
            else -> {
                val predicate = owner as (InputEventData) -> Boolean
                val handled = argument as HandledEvent
                // The event is returned only when the predicate accepts the input, and null
                // signals that it was not handled.
                return if (predicate(input as InputEventData)) handled else null
            }
        }
    }

    /**
     * The three constructor values are stored unchanged and are read on every invoke.
     */
    constructor(number: Int, value: Any?, b: Any?) : super() {
        label = number
        owner = value
        argument = b
    }
}
