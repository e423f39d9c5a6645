/*
 * Serializable shapes for reading, changing, previewing, resuming and upgrading a subscription.
 * The change request keeps its snake_case property names as the wire keys, while the responses map
 * them with @SerialName.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Subscription models of the account service (AppHelper's subscription calls).

@Serializable
data class SubscriptionChangeRequest(val subscription_type_id: String, val cancel: Boolean? = null)

/**
 * cancelAtPeriodEnd defaults to false, and currentPeriodEnd is kept as a string.
 */
@Serializable
data class SubscriptionStateResponse(
    @SerialName("subscription_type_id") val subscriptionTypeId: String? = null,
    val status: String? = null,
    @SerialName("current_period_end") val currentPeriodEnd: String? = null,
    @SerialName("cancel_at_period_end") val cancelAtPeriodEnd: Boolean = false,
)

@Serializable
data class SubscriptionChangeResponse(val ok: Boolean = false, val status: String? = null, val message: String? = null, val error: String? = null)

/**
 * amountDue is a nullable Long with its currency in a separate field; both stay null when absent.
 */
@Serializable
data class SubscriptionPreviewResponse(
    @SerialName("amount_due") val amountDue: Long? = null,
    val currency: String? = null,
    @SerialName("proration_date") val prorationDate: String? = null,
)

@Serializable
data class SubscriptionResumeResponse(val ok: Boolean = false, val status: String? = null)

@Serializable
data class SubscriptionUpgradeResponse(val ok: Boolean = false, val url: String? = null, val status: String? = null)
