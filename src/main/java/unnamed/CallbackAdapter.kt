package unnamed

import androidx.compose.runtime.MutableState

/**
 * Hands an outcome delivered later (a save's result, a picked value) to a composable's [state]:
 * the state takes the value, so the screen recomposes with it. [kind] is the call site's variant.
 */
class CallbackAdapter(@JvmField val state: MutableState<Any?>, @JvmField val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        state.value = value
    }
}
