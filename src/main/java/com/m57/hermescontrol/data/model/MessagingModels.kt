/*
 * Models messaging platforms, each with EnvVarField definitions and its current values by key. An
 * update carries an enabled flag, values and an optional profile. The Telegram onboarding starts
 * with a pairing id, url and code, reports a status with a bot username and user id, and is then
 * applied.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Messaging platform models (api/messaging), with the Telegram onboarding.

@Serializable
data class MessagingPlatform(
    val id: String,
    val name: String = "",
    val enabled: Boolean = false,
    val configured: Boolean = false,
    val status: String? = null,
    val fields: List<EnvVarField> = emptyList(),
    val values: Map<String, String> = emptyMap(),
)

@Serializable
data class MessagingPlatformResponse(val platforms: List<MessagingPlatform> = emptyList())

/**
 * enabled alone is nullable; values defaults to empty and profile to null.
 */
@Serializable
data class MessagingPlatformUpdate(val enabled: Boolean? = null, val values: Map<String, String> = emptyMap(), val profile: String? = null)

@Serializable
data class MessagingPlatformTestResult(val ok: Boolean = false, val message: String? = null)

@Serializable
data class TelegramOnboardingStartRequest(val profile: String? = null)

/**
 * pairingId defaults to empty. expiresAt is a Double, so the expiry arrives as a JSON number.
 */
@Serializable
data class TelegramOnboardingStartResponse(
    @SerialName("pairing_id") val pairingId: String = "",
    val url: String? = null,
    val code: String? = null,
    @SerialName("expires_at") val expiresAt: Double? = null,
)

@Serializable
data class TelegramOnboardingStatusResponse(
    val status: String = "",
    @SerialName("bot_username") val botUsername: String? = null,
    @SerialName("user_id") val userId: String? = null,
)

@Serializable
data class TelegramOnboardingApplyRequest(val profile: String? = null)

@Serializable
data class TelegramOnboardingApplyResponse(val ok: Boolean = false, val message: String? = null)
