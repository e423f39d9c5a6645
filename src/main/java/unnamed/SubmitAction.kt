/*
 * Submits one of two forms: variant 0 adds a pool credential, and any other variant creates a
 * hook. Each path casts the stored form state and view model to the types it needs, builds a
 * request from the form fields, and runs the call on the IO dispatcher. It then writes a status
 * message into the view model's state flow and clears the busy flag. On success it also resets
 * some form fields and launches a follow-up action in the view model's own scope.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.CredentialPoolAddRequest
import com.m57.hermescontrol.data.model.HookCreateRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SubmitAction(
    val formState: Any,
    val viewModel: ViewModel,
    val variant: Int,
) {
    /** Variant 0 adds a pool credential, any other variant creates a hook. */
    suspend operator fun invoke(scope: CoroutineScope) {
        // The scope parameter is not used, and both paths run in the caller's coroutine.
        if (variant == 0) return submitCredential()

        return submitHook()
    }

    private suspend fun submitCredential() {
        val formState = formState as CredentialPoolState
        val viewModel = viewModel as CredentialPoolViewModel
        val s = viewModel.state
        val provider = formState.provider
        val apiKey = formState.apiKey
        // A blank label is sent as null rather than as an empty or whitespace string.
        val label = formState.label.takeIf { it.isNotBlank() }
        val addRequest = CredentialPoolAddRequest(provider, apiKey, label)
        // A null result reaches the null branch of the when and throws
        // NoWhenBranchMatchedException.
        val result = withContext(Dispatchers.IO, ApiCallBlock(addRequest, null, 15)) as ApiResult<*>?
        when (result) {
            is ApiSuccess<*> -> {
                // Only the key and label are cleared, and the provider stays selected for the next
                // entry.
                s.update { it.copy(statusMessage = "Credential added", apiKey = "", label = "", isSubmitting = false) }
                // The follow-up runs in viewModelScope, so it continues after this call returns.
                viewModel.viewModelScope.launch(block = ApplyAction(viewModel, null, 3))
            }
            is ApiFailure -> {
                val e = result.error
                s.update { it.copy(statusMessage = "Failed to add credential: ${e.message}", isSubmitting = false) }
            }
            null -> throw NoWhenBranchMatchedException()
        }
    }

    private suspend fun submitHook() {
        val formState = formState as SystemUiState
        val viewModel = viewModel as ControlViewModel
        val timeoutText = formState.timeoutText
        val event = formState.event
        val command = formState.command
        val description = formState.description.takeIf { it.isNotBlank() }
        // A blank timeout is sent as null, an unparsable one falls back to 30.
        val timeout = when {
            // For example, "  " gives null, "45" gives 45 and "4s" gives 30.
            timeoutText.isBlank() -> null
            else -> timeoutText.toIntOrNull() ?: 30
        }
        val hookRequest = HookCreateRequest(
            event,
            command,
            description,
            timeout,
            formState.enabled,
        )
        val result = withContext(Dispatchers.IO, ApiCallBlock(hookRequest, null, 16)) as ApiResult<*>?
        when (result) {
            is ApiSuccess<*> -> {
                val s = viewModel.state
                // Event and enabled keep their values, and the form is hidden.
                s.update {
                    it.copy(
                        statusMessage = "Hook created",
                        showHookForm = false,
                        command = "",
                        description = "",
                        timeoutText = "",
                        isCreatingHook = false,
                    )
                }
                viewModel.viewModelScope.launch(block = ApplyAction(viewModel, null, 5))
            }
            is ApiFailure -> {
                val s = viewModel.state
                val e = result.error
                s.update { it.copy(statusMessage = "Failed to create hook: ${e.message}", isCreatingHook = false) }
            }
            null -> throw NoWhenBranchMatchedException()
        }
    }
}
