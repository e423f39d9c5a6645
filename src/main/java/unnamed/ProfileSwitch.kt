package unnamed

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Runs [reload] on the main thread each time the app's active agent profile
 * ([AppHolder.activeProfileName]) changes, not for the one active when called, until the view model
 * is cleared: the screens follow the active profile, each resetting its state and loading again
 * (ActionCoroutine3's per-screen bodies). The watch has a scope of its own, so the view model's
 * scope holds only the view model's work.
 */
fun ViewModel.onProfileSwitch(reload: () -> Unit) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    addCloseable { scope.cancel() }
    scope.launch { AppHolder.activeProfileName.drop(1).collect { reload() } }
}
