package com.m57.hermescontrol.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Config update request.
 */
@Serializable
data class ConfigUpdateRequest(
    val config: Map<String, JsonElement>,
    val profile: String? = null
)
