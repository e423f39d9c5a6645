/*
 * Models four gateway areas that share no types. Pairings are listed as pending and approved, and
 * acted on by platform with a code or a user id. Managed files are addressed by path. Toolsets
 * have a provider choice, env values and a post-setup step. Webhook subscriptions sit under one
 * overall enabled flag.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Gateway-side models: device pairings (api/pairing), managed files (api/files), toolsets
// (api/tools/toolsets) and webhooks (api/webhooks).

@Serializable
data class PairingItem(
    val platform: String = "",
    @SerialName("user_id") val userId: String = "",
    @SerialName("user_name") val userName: String? = null,
    val code: String? = null,
    @SerialName("created_at") val createdAt: Double? = null,
)

/**
 * Both lists default to empty, so a response lacking either one decodes as no pairings in that
 * group.
 */
@Serializable
data class PairingResponse(val pending: List<PairingItem> = emptyList(), val approved: List<PairingItem> = emptyList())

/**
 * Approval names the pairing by its code and revocation by user id, each within a platform; both
 * fields are required.
 */
@Serializable
data class PairingApproveRequest(val platform: String, val code: String)

@Serializable
data class PairingRevokeRequest(val platform: String, @SerialName("user_id") val userId: String)

/**
 * modified, like PairingItem.createdAt, is a Double, so these timestamps arrive as JSON numbers
 * that may have a fraction.
 */
@Serializable
data class ManagedFileEntry(
    val name: String,
    val path: String,
    @SerialName("is_dir") val isDir: Boolean = false,
    val size: Long = 0L,
    val modified: Double? = null,
)

@Serializable
data class ManagedFilesListResponse(val path: String = "", val entries: List<ManagedFileEntry> = emptyList())

@Serializable
data class ManagedFileRead(val path: String = "", val content: String = "", val truncated: Boolean = false, val binary: Boolean = false)

@Serializable
data class ManagedDirectoryCreate(val path: String)

/**
 * recursive defaults to false, so a delete built without it carries false.
 */
@Serializable
data class ManagedFileDelete(val path: String, val recursive: Boolean = false)

@Serializable
data class ManagedFileActionResponse(val ok: Boolean = false, val path: String? = null, val message: String? = null)

@Serializable
data class ToolsetEnvVar(val key: String, val description: String? = null, @SerialName("is_set") val isSet: Boolean = false, val url: String? = null)

@Serializable
data class ToolsetProviderOption(val name: String, val description: String? = null, val env: List<ToolsetEnvVar> = emptyList())

/**
 * configured defaults to true while enabled defaults to false, so a toolset missing both decodes
 * as configured but off.
 */
@Serializable
data class Toolset(
    val name: String,
    val label: String? = null,
    val description: String? = null,
    val enabled: Boolean = false,
    val configured: Boolean = true,
    val tools: List<String> = emptyList(),
)

@Serializable
data class ToolsetConfigResponse(
    val name: String = "",
    val providers: List<ToolsetProviderOption> = emptyList(),
    @SerialName("active_provider") val activeProvider: String? = null,
    val env: List<ToolsetEnvVar> = emptyList(),
    @SerialName("post_setup") val postSetup: String? = null,
)

@Serializable
data class ToolsetToggleRequest(val enabled: Boolean)

@Serializable
data class ToolsetProviderSelectRequest(val provider: String)

@Serializable
data class ToolsetProviderSelectResponse(val ok: Boolean = false, val provider: String? = null)

/**
 * values maps env keys to new values. The response's updated field is a list of key names and
 * defaults to empty.
 */
@Serializable
data class ToolsetEnvUpdateRequest(val values: Map<String, String>)

@Serializable
data class ToolsetEnvUpdateResponse(val ok: Boolean = false, val updated: List<String> = emptyList())

@Serializable
data class ToolsetPostSetupRequest(val key: String)

@Serializable
data class ToolsetPostSetupResponse(val ok: Boolean = false, val output: String? = null)

@Serializable
data class WebhookSubscription(
    val name: String,
    val url: String? = null,
    val description: String? = null,
    val events: List<String> = emptyList(),
    val prompt: String? = null,
    val deliver: String? = null,
    val enabled: Boolean = true,
) {
    // An empty companion object, so extension members can be declared on
    // WebhookSubscription.Companion.
    companion object
}

/**
 * enabled here is one flag for webhooks as a whole, with WebhooksToggleRequest as its body. Each
 * subscription has its own enabled flag, toggled through WebhookToggleSubscriptionRequest.
 */
@Serializable
data class WebhooksResponse(
    val enabled: Boolean = false,
    @SerialName("base_url") val baseUrl: String? = null,
    val subscriptions: List<WebhookSubscription> = emptyList(),
)

/**
 * Unlike WebhookSubscription, the create body has a secret but no url and no enabled flag. Only
 * name is required.
 */
@Serializable
data class CreateWebhookRequest(
    val name: String,
    val description: String? = null,
    val events: List<String> = emptyList(),
    val prompt: String? = null,
    val deliver: String? = null,
    val secret: String? = null,
)

@Serializable
data class DeleteWebhookResponse(val ok: Boolean = false, val name: String? = null)

@Serializable
data class WebhooksToggleRequest(val enabled: Boolean)

@Serializable
data class WebhookToggleSubscriptionRequest(val enabled: Boolean)
