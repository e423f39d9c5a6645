/*
 * Models the account connector API. A list call ends in Success with the connectors or in Error
 * with a ConnectorError. ConnectorPolicy decides per tool whether it may run. A connection
 * operation is tracked through snapshots, each with a seq and a settled flag, whose targets carry
 * the env fields they need and an optional auth URL.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Account connector models: catalog, connected accounts, policies, tools, connection operations
// and the vault sources.

/** Why a connector call failed; each case carries the text to show. */
sealed class ConnectorError(open val message: String?) {
    /**
     * This is the only case with fixed text. The others carry the message they are given, and only
     * NetworkError requires that message to be non-null.
     */
    data object NotOwner : ConnectorError("Only the account owner can manage connectors")
    data class UnsupportedRuntime(override val message: String?) : ConnectorError(message)
    data class UnsupportedBackend(override val message: String?) : ConnectorError(message)
    data class Unavailable(override val message: String?) : ConnectorError(message)
    data class NetworkError(override val message: String) : ConnectorError(message)
    data class Other(override val message: String?) : ConnectorError(message)
}

/**
 * This type has no serializer. Because the interface is sealed, a when over Success and Error
 * covers every case.
 */
sealed interface ConnectorListResult {
    data class Success(val available: Boolean, val connectors: List<ConnectorItem>) : ConnectorListResult
    data class Error(val error: ConnectorError) : ConnectorListResult
}

@Serializable
data class ConnectorItem(
    val connector: String,
    val name: String = "",
    val connected: Boolean = false,
    val enabled: Boolean = false,
    val status: String? = null,
    @SerialName("connection_status") val connectionStatus: String? = null,
)

@Serializable
data class ConnectorAccount(
    @SerialName("connection_id") val connectionId: String,
    val connector: String,
    val alias: String? = null,
    val label: String? = null,
    val status: String? = null,
    @SerialName("status_reason") val statusReason: String? = null,
)

@Serializable
data class ConnectorCatalogEntry(val slug: String, val name: String = "", val description: String? = null)

@Serializable
data class ConnectorTool(
    val slug: String,
    val name: String,
    val description: String,
    val facet: String,
    val deprecated: Boolean = false,
    val hints: List<String> = emptyList(),
)

/**
 * The type nests itself: member and inherited hold policies of the same shape. toolEnabled reads
 * only this policy's own connectors and tools, not member or inherited. With connectors and tools
 * both null, every tool is enabled. With connectors [a], any tool of connector b is disabled. With
 * tools {a: [x]}, tool x of connector a is disabled while a's other tools stay enabled.
 */
@Serializable
data class ConnectorPolicy(
    val revision: String? = null,
    val mode: String? = null,
    val connectors: List<String>? = null,
    val tools: Map<String, List<String>>? = null,
    @SerialName("default_allow") val defaultAllow: Boolean? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("updated_by") val updatedBy: String? = null,
    val member: ConnectorPolicy? = null,
    val inherited: List<ConnectorPolicy> = emptyList(),
) {
    /** Whether this policy lets [tool] of [connector] run: the connector allowed and the tool not turned off. */
    fun toolEnabled(connector: String, tool: ConnectorTool): Boolean =
        connectors?.contains(connector) != false && tools?.get(connector)?.contains(tool.slug) != true
}

/**
 * required defaults to true here, unlike the required flags of EnvVarField, CronBlueprintField,
 * McpCatalogEnvVar and MemoryProviderField, which default to false. defaultValue is read from the
 * JSON key default.
 */
@Serializable
data class ConnectionEnvField(val key: String, val name: String = "", val secret: Boolean = false, val required: Boolean = true, @SerialName("default") val defaultValue: String? = null)

@Serializable
data class ConnectionOperationTarget(
    val name: String,
    val connector: String? = null,
    @SerialName("required_env") val requiredEnv: List<ConnectionEnvField> = emptyList(),
    @SerialName("auth_url") val authUrl: String? = null,
    val status: String? = null,
)

/**
 * opId is the only required field. A snapshot missing seq or settled decodes as seq 0 and not
 * settled.
 */
@Serializable
data class ConnectionOperationSnapshot(
    @SerialName("op_id") val opId: String,
    @SerialName("session_id") val sessionId: String? = null,
    val seq: Long = 0L,
    val targets: List<ConnectionOperationTarget> = emptyList(),
    val settled: Boolean = false,
    @SerialName("account_owned") val accountOwned: Boolean = false,
)

/**
 * displayName falls back to name when the JSON lacks it, since a Kotlin default may refer to an
 * earlier constructor parameter.
 */
@Serializable
data class VaultSource(
    val name: String,
    @SerialName("display_name") val displayName: String = name,
    val enabled: Boolean = false,
    val locked: Boolean = false,
    @SerialName("skill_count") val skillCount: Int = 0,
)
