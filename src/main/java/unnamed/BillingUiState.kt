package unnamed

import com.m57.hermescontrol.data.model.SubscriptionPreviewResponse
import com.m57.hermescontrol.data.model.SubscriptionStateResponse
import com.m57.hermescontrol.data.model.UsageBar

/**
 * What the account screen shows of the hosted account's billing: the [subscription], a [preview]
 * of a plan change, the page an upgrade is paid at ([upgradeUrl]) and the [usageBars].
 * [isUpdating] is set while a change runs; [errorMessage] and [successMessage] are the outcome of
 * the last call.
 */
data class BillingUiState(
    val isLoading: Boolean = false,
    val isUpdating: Boolean = false,
    val subscription: SubscriptionStateResponse? = null,
    val usageBars: List<UsageBar> = emptyList(),
    val preview: SubscriptionPreviewResponse? = null,
    val upgradeUrl: String? = null,
    val errorMessage: String? = null,
    val successMessage: String? = null,
)
