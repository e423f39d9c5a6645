package unnamed

import com.m57.hermescontrol.data.model.SubscriptionChangeRequest
import com.m57.hermescontrol.data.model.SubscriptionChangeResponse
import com.m57.hermescontrol.data.model.SubscriptionPreviewResponse
import com.m57.hermescontrol.data.model.SubscriptionResumeResponse
import com.m57.hermescontrol.data.model.SubscriptionStateResponse
import com.m57.hermescontrol.data.model.SubscriptionUpgradeResponse
import com.m57.hermescontrol.data.model.UsageBarsResponse
import kotlinx.serialization.builtins.nullable

/**
 * The hosted account's billing calls, JSON-RPC methods on the gateway's socket (AppHelper sends
 * them through the socket's sendRequest): the subscription's state, its change, preview of a
 * change, upgrade and resume, and the usage bars. A null result decodes to null.
 */
object ApiEndpoints {
    @JvmField val SUBSCRIPTION_STATE = RpcMethod("billing.subscription", null, SubscriptionStateResponse.serializer().nullable)
    @JvmField val SUBSCRIPTION_CHANGE = RpcMethod("billing.subscription.change", SubscriptionChangeRequest.serializer(), SubscriptionChangeResponse.serializer().nullable)
    @JvmField val SUBSCRIPTION_PREVIEW = RpcMethod("billing.subscription.preview", PreviewPayload.serializer(), SubscriptionPreviewResponse.serializer().nullable)
    @JvmField val SUBSCRIPTION_UPGRADE = RpcMethod("billing.subscription.upgrade", UpgradePayload.serializer(), SubscriptionUpgradeResponse.serializer().nullable)
    @JvmField val SUBSCRIPTION_RESUME = RpcMethod("billing.subscription.resume", null, SubscriptionResumeResponse.serializer().nullable)
    @JvmField val USAGE_BARS = RpcMethod("billing.usage", null, UsageBarsResponse.serializer().nullable)
}
