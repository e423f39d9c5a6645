package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.HermesControlApp
import com.m57.hermescontrol.data.model.SubscriptionChangeRequest
import com.m57.hermescontrol.data.model.SubscriptionChangeResponse
import com.m57.hermescontrol.data.model.SubscriptionPreviewResponse
import com.m57.hermescontrol.data.model.SubscriptionStateResponse
import com.m57.hermescontrol.data.model.SubscriptionUpgradeResponse
import com.m57.hermescontrol.data.model.UsageBarsResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The hosted account's subscription and usage bars, asked of the gateway over the socket (the
 * [ApiEndpoints] methods, as AppHelper's subscription calls): [reload] reads both; [changePlan],
 * [previewPlan], [upgrade] and [resume] act on the subscription.
 */
class BillingViewModel(application: Application) : AndroidViewModel(application) {
    @JvmField
    val state = MutableStateFlow(BillingUiState())

    private val socket = (application as HermesControlApp).socketManager

    init {
        reload()
    }

    /** Reads the subscription and the usage bars. */
    fun reload() {
        state.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            val outcome = runCatching { (socket.call(ApiEndpoints.SUBSCRIPTION_STATE) as SubscriptionStateResponse?) to (socket.call(ApiEndpoints.USAGE_BARS) as UsageBarsResponse?) }
            outcome.onSuccess { (subscription, usage) ->
                if (subscription == null) {
                    state.update { it.copy(isLoading = false, errorMessage = "No billing data returned") }
                } else {
                    state.update { it.copy(isLoading = false, subscription = subscription, usageBars = usage?.bars.orEmpty()) }
                }
            }
            outcome.exceptionOrNull()?.let { error -> state.update { it.copy(isLoading = false, errorMessage = messageOf(error)) } }
        }
    }

    /**
     * Changes the plan, or with [cancelAtPeriodEnd] schedules its end; a successful change reloads.
     * The same steps as ActionContinuation case 4, which takes this over once it is in the build.
     */
    fun changePlan(plan: String, cancelAtPeriodEnd: Boolean?) {
        viewModelScope.launch {
            state.update { it.copy(isUpdating = true) }
            val outcome = runCatching { socket.call(ApiEndpoints.SUBSCRIPTION_CHANGE, SubscriptionChangeRequest(plan, cancelAtPeriodEnd)) as SubscriptionChangeResponse? }
            outcome.onSuccess { response ->
                if (response == null) {
                    state.update { it.copy(isUpdating = false, errorMessage = "No billing data returned") }
                } else if (response.ok == false) {
                    state.update {
                        it.copy(isUpdating = false, errorMessage = response.error ?: response.message ?: "Plan change unavailable")
                    }
                } else {
                    state.update {
                        it.copy(
                            isUpdating = false,
                            successMessage = response.message
                                ?: if (cancelAtPeriodEnd == true) "Cancellation scheduled" else "Plan changed",
                        )
                    }
                    reload()
                }
            }
            outcome.exceptionOrNull()?.let { error -> state.update { it.copy(isUpdating = false, errorMessage = messageOf(error)) } }
        }
    }

    /** What a change to [plan] would cost now. */
    fun previewPlan(plan: String) = act {
        val preview = socket.call(ApiEndpoints.SUBSCRIPTION_PREVIEW, PreviewPayload(plan)) as SubscriptionPreviewResponse?
        state.update { it.copy(preview = preview) }
    }

    /** Asks to upgrade to [plan]; the answer names the page it is paid at, or is a refusal with its reason. */
    fun upgrade(plan: String) = act {
        val response = socket.call(ApiEndpoints.SUBSCRIPTION_UPGRADE, UpgradePayload(plan)) as SubscriptionUpgradeResponse?
        state.update { it.copy(upgradeUrl = response?.url, errorMessage = if (response?.ok == false) "Upgrade unavailable" + (response.status?.let { " ($it)" } ?: "") else null) }
    }

    /** Takes back a scheduled cancellation; the subscription is read again. */
    fun resume() = act {
        socket.call(ApiEndpoints.SUBSCRIPTION_RESUME)
        reload()
    }

    private fun act(block: suspend () -> Unit) {
        viewModelScope.launch {
            state.update { it.copy(isUpdating = true, errorMessage = null, successMessage = null) }
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                state.update { it.copy(errorMessage = messageOf(e)) }
            }
            state.update { it.copy(isUpdating = false) }
        }
    }

    private fun messageOf(error: Throwable): String? = (error as? ApiException)?.message ?: error.message
}
