/*
 * FlowCollector whose emit behaviour is chosen by switchId, with its four untyped fields cast
 * differently in each branch. Branch 0 cancels and joins the job started for the previous value
 * before launching one for the new value, so when emits arrive one after another, at most one such
 * job runs at a time. Branch 1 calls kb0.L only when the emitted flag is true and the target's b()
 * is also true, and calls kb0.w otherwise. Any other id counts press, hover and focus interactions
 * and mirrors whether each count is positive onto a node.
 */
package unnamed

import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.node.invalidateDraw
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

class ScopedFlowSuspend(
    val scope: Any?,
    val flowState: Any?,
    val payload: Any?,
    val collector: Any?,
    val switchId: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (switchId) {
            0 -> {
                // The shared ref holds the last launched job across emissions, so this collector
                // instance must be reused for the whole flow.
                val previousJob = scope as Ref.ObjectRef<Job?>
                // The previous child is cancelled and awaited before the next value is handled.
                previousJob.element?.let { old ->
                    old.cancel(jp0("Child of the scoped flow was cancelled"))
                    old.join()
                }
                // The job returned by t31.v is stored so that the next emission can cancel it. The
                // cf0 block passed to it carries the collector and the emitted value.
                previousJob.element = t31.v(
                    flowState as CoroutineScope,
                    null,
                    cf0(payload as ff0, collector as FlowCollector<Any?>, value, null),
                    1,
                )
            }
            // The emitted value must be a Boolean here; both kb0 calls act on the same target.
            1 -> {
                val hasContent = value as Boolean
                val params = payload as t56
                val target = scope as pb3
                if (hasContent && target.b()) {
                    kb0.L(flowState as b76, target, params.n(), collector as fn2, params.b)
                } else {
                    kb0.w(target)
                }
            }
            else -> {
                // Each start event increments and its matching end event decrements, so
                // overlapping interactions keep a flag active until all have ended; for example,
                // two presses and one release leave firstCount at 1, which is still active. Cancel
                // counts as an end, like Release.
                val interaction = value as Interaction
                val thirdCount = payload as Ref.IntRef
                val secondCount = flowState as Ref.IntRef
                val firstCount = scope as Ref.IntRef
                when (interaction) {
                    is PressInteraction.Press -> firstCount.element++
                    is PressInteraction.Release -> firstCount.element--
                    is PressInteraction.Cancel -> firstCount.element--
                    is HoverInteraction.Enter -> secondCount.element++
                    is HoverInteraction.Exit -> secondCount.element--
                    is FocusInteraction.Focus -> thirdCount.element++
                    is FocusInteraction.Unfocus -> thirdCount.element--
                    else -> Unit
                }
                val firstActive = firstCount.element > 0
                val secondActive = secondCount.element > 0
                val thirdActive = thirdCount.element > 0
                // B, C and D are written only when they differ, and invalidateDraw runs at most
                // once per emission, even if several flags flip together.
                val node = collector as sg1
                var changed = false
                if (node.B != firstActive) {
                    node.B = firstActive
                    changed = true
                }
                if (node.C != secondActive) {
                    node.C = secondActive
                    changed = true
                }
                if (node.D != thirdActive) {
                    node.D = thirdActive
                    changed = true
                }
                if (changed) {
                    node.invalidateDraw()
                }
            }
        }
    }
}
