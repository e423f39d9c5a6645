// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the hosted
// account's billing, which the app asks the gateway for over JSON-RPC (`billing.*`, as AppHelper's
// subscription calls go through the socket). Billing itself is not rebuilt: the account is on the
// unpaid plan "free" (status "unpaid"); a change, upgrade or resume is refused (`ok` false) and kept
// in [BillingStandIn.requests]; a preview costs nothing; the usage bars show the free plan's limits
// with what [BillingStandIn.usage] holds. Kept in memory.
package gateway

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class BillingStandIn {
    /** What the account used, by usage bar. */
    val usage = ConcurrentHashMap<String, Double>()

    /** The change, upgrade and resume requests, each as its method and params. */
    val requests = CopyOnWriteArrayList<String>()
}

/** The free plan's limits, by usage bar. */
val freePlanLimits = linkedMapOf("Messages" to 50.0, "Tokens" to 100_000.0)

fun GatewayStandIn.serveBilling(): BillingStandIn {
    val state = BillingStandIn()
    methods["billing.subscription"] = { _ ->
        buildJsonObject { put("subscription_type_id", "free"); put("status", "unpaid"); put("cancel_at_period_end", false) }
    }
    methods["billing.usage"] = { _ ->
        buildJsonObject {
            put("bars", JsonArray(freePlanLimits.map { (label, limit) ->
                buildJsonObject { put("label", label); put("used", state.usage[label] ?: 0.0); put("limit", limit) }
            }))
        }
    }
    methods["billing.subscription.preview"] = { _ -> buildJsonObject { put("amount_due", 0); put("currency", "usd") } }
    for (method in listOf("billing.subscription.change", "billing.subscription.upgrade", "billing.subscription.resume")) {
        methods[method] = { call ->
            state.requests.add("${call.method} ${call.params}")
            buildJsonObject { put("ok", false); put("status", "unpaid") }
        }
    }
    return state
}
