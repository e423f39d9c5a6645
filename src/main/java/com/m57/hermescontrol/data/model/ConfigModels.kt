/*
 * Moves config and environment data between the app and the gateway. The whole config travels as
 * one YAML text: RawConfigResponse reads it and UpdateRawConfigRequest sends it back. Each env var
 * is addressed by its key alone for update, delete or reveal. SchemaField.default is a
 * JsonElement, so a string, number, list or object default all decode.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// Config and env models of the REST API (api/config, api/env).

@Serializable
data class SchemaField(
    val type: String? = null,
    val description: String? = null,
    val category: String? = null,
    val default: JsonElement? = null,
    val options: List<String>? = null,
)

/**
 * yaml defaults to empty when the field is absent, so a missing config and an empty one decode the
 * same way.
 */
@Serializable
data class RawConfigResponse(val yaml: String = "", val path: String? = null)

@Serializable
data class UpdateRawConfigRequest(val yaml: String)

@Serializable
data class EnvVarConfig(
    @SerialName("is_set") val isSet: Boolean = false,
    @SerialName("redacted_value") val redactedValue: String? = null,
    val description: String? = null,
    val url: String? = null,
    val category: String? = null,
    @SerialName("is_password") val isPassword: Boolean = false,
)

@Serializable
data class EnvVarField(val key: String, val description: String? = null, val required: Boolean = false)

@Serializable
data class EnvVarUpdate(val key: String, val value: String)

@Serializable
data class EnvVarDeleteRequest(val key: String)

@Serializable
data class EnvVarRevealRequest(val key: String)

@Serializable
data class EnvVarRevealResponse(val key: String = "", val value: String = "")
