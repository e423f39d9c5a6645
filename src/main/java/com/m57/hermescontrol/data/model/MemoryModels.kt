/*
 * Models the two memory texts, memory and user, each with a character count and an optional limit.
 * A reset takes a target. The active provider's fields are read with their current values, updated
 * as JSON values and set up with string values.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// Memory models (api/memory): the memory files, reset, and the memory providers' config and setup.

@Serializable
data class MemoryResponse(
    val memory: String = "",
    val user: String = "",
    @SerialName("memory_chars") val memoryChars: Int = 0,
    @SerialName("user_chars") val userChars: Int = 0,
    @SerialName("memory_limit") val memoryLimit: Int? = null,
    @SerialName("user_limit") val userLimit: Int? = null,
    val provider: String? = null,
)

@Serializable
data class MemoryResetRequest(val target: String)

@Serializable
data class MemoryResetResponse(val ok: Boolean = false, val message: String? = null)

/**
 * value holds any JSON value, so fields of differing types share one shape. It is null when
 * absent.
 */
@Serializable
data class MemoryProviderField(
    val key: String,
    val label: String? = null,
    val type: String? = null,
    val secret: Boolean = false,
    val required: Boolean = false,
    val value: JsonElement? = null,
)

@Serializable
data class MemoryProviderConfigResponse(
    val provider: String = "",
    val fields: List<MemoryProviderField> = emptyList(),
    val configured: Boolean = false,
)

/**
 * Update values are JSON elements, matching MemoryProviderField.value, while
 * MemoryProviderSetupRequest takes plain strings.
 */
@Serializable
data class MemoryProviderConfigUpdateRequest(val values: Map<String, JsonElement>)

@Serializable
data class MemoryProviderConfigUpdateResponse(val ok: Boolean = false, val message: String? = null)

@Serializable
data class MemoryProviderSetupRequest(val values: Map<String, String> = emptyMap())

@Serializable
data class MemoryProviderSetupResponse(val ok: Boolean = false, val message: String? = null, val output: String? = null)
