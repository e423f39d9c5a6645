/*
 * Models provider OAuth. A start response gives a session id with an optional auth url, user code
 * and verification url. The code is submitted under that session id. A poll reports a status and
 * an optional error message, and a cancel returns only ok.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Provider OAuth models (api/providers/oauth).

@Serializable
data class OAuthProvider(
    val id: String,
    val name: String? = null,
    val flow: String? = null,
    val status: String? = null,
    @SerialName("logged_in") val loggedIn: Boolean = false,
)

@Serializable
data class OAuthProvidersResponse(val providers: List<OAuthProvider> = emptyList())

/**
 * sessionId defaults to empty when absent, while every other field is null when absent.
 */
@Serializable
data class OAuthStartResponse(
    @SerialName("session_id") val sessionId: String = "",
    val flow: String? = null,
    @SerialName("auth_url") val authUrl: String? = null,
    @SerialName("user_code") val userCode: String? = null,
    @SerialName("verification_url") val verificationUrl: String? = null,
    @SerialName("expires_in") val expiresIn: Int? = null,
    @SerialName("poll_interval") val pollInterval: Int? = null,
)

@Serializable
data class OAuthSubmitRequest(@SerialName("session_id") val sessionId: String, val code: String)

@Serializable
data class OAuthSubmitResponse(val ok: Boolean = false, val status: String? = null, val message: String? = null)

/**
 * status defaults to empty, so a poll reply without it reads as an empty status string.
 */
@Serializable
data class OAuthPollResponse(val status: String = "", @SerialName("error_message") val errorMessage: String? = null)

@Serializable
data class OAuthCancelResponse(val ok: Boolean = false)
