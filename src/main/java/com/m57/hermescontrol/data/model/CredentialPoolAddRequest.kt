package com.m57.hermescontrol.data.model

import kotlinx.serialization.Serializable

/**
 * Add credential request.
 */
@Serializable
data class CredentialPoolAddRequest(
    val provider: String,
    val apiKey: String,
    val label: String? = null,
)
