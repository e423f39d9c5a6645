/*
 * Suspend entry points for pairing, chat actions, memory sending and unlocking. Pairing runs the
 * relay job on IO and turns any non-cancellation exception into an unexpected-response failure. It
 * then either registers the claim and resolves the UI state, or applies the error. Unlocking sets
 * a loading flag, calls the repository and writes a result message into the UI state.
 */
package unnamed

import android.content.Context

import com.m57.hermescontrol.data.model.MemoryResponse

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

import online.turkservis.aiturk.mobil.R

suspend fun requestPairing(viewModel: PairingViewModel, coroutine: PairingRequest, enabled: Boolean) {
    val repo = viewModel.pairingRepo
    val result: Result2 = try {
        val endpoint = coroutine.endpoint
        val code = coroutine.code
        val deviceName = viewModel.deviceName
        withContext(
            Dispatchers.IO
        ) { relayPairingJob(repo, endpoint, code, deviceName, enabled) }
    } catch (e: CancellationException) {
        // Rethrown so that cancellation propagates instead of being reported as a pairing failure.
        throw e
    } catch (e: Exception) {
        Failure2(ErrorCode.UNEXPECTED_RESPONSE, "app:exception")
    }
    when (result) {
        is Success2 -> {
            // If registerAction throws, saved is false, but handleResolution still runs and shows
            // the save-failed error.
            val saved = runCatching { viewModel.registerAction(result.value as PairingClaim) }.isSuccess
            handleResolution(viewModel, result, saved)
        }
        is Failure2 -> viewModel.applyPairError(result)
    }
}
suspend fun dispatchChatAction(code: String, enabled: Boolean, context: CoroutineScope3, param: Map<*, *>, owner: Context) {
    val flow = qe0.v(mp3.W(ChatActionTask(code, enabled, context, param)))
    val task = ChatActionCollector(1, owner, code)
    flow.collect(task)
}
suspend fun sendMemory(contextWindow: ContextWindow, text: String, param: MemoryClient, response: MemoryResponse, enabled: Boolean) {
    // The task runs inside coroutineScope, so this call returns only after all of its child
    // coroutines finish.
    coroutineScope(SendMemoryTask(contextWindow, text, param, response, enabled, null))
}
suspend fun unlockTask(coroutine: UnlockViewModel, name: String, credential: String) {
    val jobRepo = coroutine.repository
    val flow = coroutine.uiState
    // Clears any earlier error and shows loading before the repository is called.
    flow.update { it.copy(isLoading = true, error = null) }
    try {
        val allowed = jobRepo.unlock(name, credential)
        val entries = jobRepo.loadEntries()
        // The unlocked list is optional; a failure here falls back to an empty list
        val result = try {
            jobRepo.loadUnlockedEntries()
        } catch (e: Exception) {
            emptyList()
        }
        flow.update { old ->
            val sb = StringBuilder()
            // For name "x", this gives "Unlocked x" when unlock returned true, and "Failed to
            // unlock x" otherwise.
            if (allowed) sb.append("Unlocked ").append(name) else sb.append("Failed to unlock ").append(name)
            old.copy(entries = entries, unlockedEntries = result, isLoading = false, message = sb.toString())
        }
    } catch (e: Exception) {
        // This is reached when unlock or loadEntries throws. Loading is cleared, and the exception
        // text goes into the message.
        flow.update { it.copy(isLoading = false, message = "Error unlocking $name: ${e.message}") }
    }
}
/**
 * The code is cleared and the step is reset to IDLE whether or not saving succeeded. Only the
 * error fields and the success fields depend on saved.
 */
private fun handleResolution(viewModel: PairingViewModel, result: Success2, saved: Boolean) {
    val flow = viewModel.uiState
    flow.update { old ->
        old.copy(
            code = "",
            step = PairingStep.IDLE,
            errorRes = if (saved) null else R.string.aiturk_pair_error_save_failed,
            errorCode = if (saved) "" else "app:save_failed",
            connectionSuccess = saved,
            securityCode = if (saved) (result.value as PairingClaim).deviceId.take(8) else null
        )
    }
}
