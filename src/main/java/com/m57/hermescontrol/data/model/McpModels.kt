/*
 * Models MCP servers. The list gives each server's transport with a command and args or a url. Add
 * and update bodies send those launch fields plus env and headers maps. A test reports ok with an
 * error, a message or the tools found. Catalog entries install by name with env values, and an
 * OAuth flow returns a flow id with an authorization URL.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// MCP server models (api/mcp): configured servers, tests, the catalog and OAuth flows.

@Serializable
data class McpServer(
    val name: String,
    val transport: String = "stdio",
    val command: String? = null,
    val args: List<String> = emptyList(),
    val url: String? = null,
    val enabled: Boolean = true,
    val status: String? = null,
    val error: String? = null,
    val auth: String? = null,
    val plugin: String? = null,
    @SerialName("tool_count") val toolCount: Int? = null,
) {
    /** A server a plugin brings along; it can be neither toggled nor removed here. */
    val isPluginOwned: Boolean get() = plugin != null
}

@Serializable
data class McpServersResponse(val servers: List<McpServer> = emptyList())

/**
 * transport has no default here, unlike McpServer, where a missing transport decodes as stdio.
 */
@Serializable
data class AddMcpServerRequest(
    val name: String,
    val transport: String,
    val command: String? = null,
    val args: List<String>? = null,
    val url: String? = null,
    val env: Map<String, String>? = null,
    val headers: Map<String, String>? = null,
    val auth: String? = null,
)

/**
 * The body carries no name or transport. Every field is nullable with a null default, so it can be
 * built with any subset.
 */
@Serializable
data class McpServerUpdateRequest(
    val command: String? = null,
    val args: List<String>? = null,
    val url: String? = null,
    val env: Map<String, String>? = null,
    val headers: Map<String, String>? = null,
)

@Serializable
data class McpServerToggleRequest(val enabled: Boolean)

@Serializable
data class McpServerToolInfo(val name: String, val description: String? = null, @SerialName("schema_chars") val schemaChars: Int? = null)

/**
 * ok defaults to false, so a response without it reads as a failure. tools is null when not sent,
 * which differs from an empty list.
 */
@Serializable
data class McpServerTestResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val tools: List<McpServerToolInfo>? = null,
)

@Serializable
data class McpCatalogEnvVar(val key: String, val description: String? = null, val required: Boolean = false)

/**
 * env here lists variable descriptions with a required flag, while McpCatalogInstallRequest.env
 * maps keys to values.
 */
@Serializable
data class McpCatalogEntry(
    val name: String,
    val description: String? = null,
    val transport: String? = null,
    val command: String? = null,
    val args: List<String> = emptyList(),
    val url: String? = null,
    val env: List<McpCatalogEnvVar> = emptyList(),
    val installed: Boolean = false,
)

@Serializable
data class McpCatalogResponse(val entries: List<McpCatalogEntry> = emptyList())

@Serializable
data class McpCatalogInstallRequest(val name: String, val env: Map<String, String> = emptyMap())

/**
 * flowId and authorizationUrl default to empty strings rather than null when absent.
 */
@Serializable
data class McpOAuthFlowResponse(
    @SerialName("flow_id") val flowId: String = "",
    @SerialName("authorization_url") val authorizationUrl: String = "",
    val status: String? = null,
)
