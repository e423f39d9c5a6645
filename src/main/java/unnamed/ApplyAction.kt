package unnamed

import androidx.lifecycle.ViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The follow-up of a submit, launched in the view model's scope: variant 3 reloads the credential
 * pool, 5 reloads the hooks.
 */
class ApplyAction(
    private val viewModel: ViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val variant: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (variant) {
            3 -> (viewModel as CredentialPoolViewModel).load()
            5 -> (viewModel as ControlViewModel).loadHooks()
            else -> throw IllegalArgumentException("No follow-up for variant $variant")
        }
    }
}
