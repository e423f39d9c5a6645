/*
 * Runs one of four actions chosen by switchId, casting target to the type each action needs and
 * passing enabled as its on/off input. Only switch 1 returns a real result, the value from setOn;
 * all other paths, including the early exit when h is null, yield Unit.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class ActionRunner2(
    private val enabled: Boolean,
    private val target: Any,
    private val switchId: Int
) {
    suspend fun invoke(scope: CoroutineScope): Any? {
        when (switchId) {
            0 -> {
                val toggleTarget = (target as ToggleTarget)
                toggleTarget.setEnabled(enabled)
            }
            1 -> {
                val manager = (target as SwitchOwner).switcher
                return manager.setOn(enabled)
            }
            2 -> {
                if (enabled) {
                    ModeManager.setMode("default")
                } else {
                    ModeResetter.instance.reset()
                }
                // Runs after either mode branch, so the target is finished whether enabled was
                // true or false.
                TargetState.finish(target as TargetState)
            }
            else -> {
                val selectionManager = target as t56
                // Copies the selected text unless the selection is collapsed or the field is masked.
                if (!(w76.d(selectionManager.n().b) || selectionManager.f is vd4)) {
                    // The text is read before the enabled branch runs, so what goes to the
                    // clipboard is the selection as it was on entry.
                    val selectedText = sp3.X(selectionManager.n())
                    if (enabled) {
                        val max = w76.f(selectionManager.n().b)
                        selectionManager.c.b(t56.e(selectionManager.n().a, xm3.l(max, max)))
                        selectionManager.q(vf2.None)
                    }
                    selectedText?.let { text ->
                        val clipboard = selectionManager.h ?: return Unit
                        clipboard.b(wb0.a0(text))
                    }
                }
            }
        }
        return Unit
    }
}
