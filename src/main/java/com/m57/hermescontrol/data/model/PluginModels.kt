/*
 * Serializable shapes for the plugin hub, the plugin catalog, plugin installs and updates, and
 * achievements. The hub response carries dashboard plugins and agent plugins as two separate lists
 * of the same PluginInfo type, plus a provider map. Keys absent from the JSON fall back to the
 * declared defaults, and a name or id without a default is required.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// Plugin models (api/dashboard/plugins, api/dashboard/agent-plugins) and achievements.

@Serializable
data class PluginInfo(
    val name: String,
    val description: String? = null,
    val version: String? = null,
    val source: String? = null,
    val enabled: Boolean = false,
    @SerialName("runtime_status") val runtimeStatus: String? = null,
    val kind: String? = null,
    val visible: Boolean = true,
) {
    /**
     * An empty companion object, so extension functions can be declared on PluginInfo.Companion.
     */
    companion object
}

@Serializable
data class PluginsHubResponse(
    val plugins: List<PluginInfo> = emptyList(),
    @SerialName("agent_plugins") val agentPlugins: List<PluginInfo> = emptyList(),
    val providers: Map<String, String> = emptyMap(),
)

@Serializable
data class PluginCatalogCapabilities(
    val tools: List<String> = emptyList(),
    val hooks: List<String> = emptyList(),
    val commands: List<String> = emptyList(),
    val providers: List<String> = emptyList(),
)

@Serializable
data class PluginCatalogEntry(
    val name: String,
    val description: String? = null,
    val repo: String? = null,
    val version: String? = null,
    val installed: Boolean = false,
    val capabilities: PluginCatalogCapabilities? = null,
)

@Serializable
data class PluginCatalogResponse(val plugins: List<PluginCatalogEntry> = emptyList())

@Serializable
data class PluginProvidersPutRequest(val providers: Map<String, String>)

@Serializable
data class AgentPluginInstallBody(val identifier: String, val force: Boolean = false)

@Serializable
data class PluginUpdateRequest(@SerialName("force_refresh") val forceRefresh: Boolean = false)

/**
 * changes is kept as a raw JsonElement, so any JSON shape decodes and the caller must inspect it;
 * consentRequired defaults to false.
 */
@Serializable
data class PluginUpdateResult(
    val ok: Boolean = false,
    val unchanged: Boolean = false,
    @SerialName("consent_required") val consentRequired: Boolean = false,
    val error: String? = null,
    @SerialName("old_version") val oldVersion: String? = null,
    @SerialName("new_version") val newVersion: String? = null,
    val changes: JsonElement? = null,
)

/**
 * state defaults to the string "locked" when absent; progress, nextThreshold and progressPct are
 * optional Doubles and may each be null independently.
 */
@Serializable
data class Achievement(
    val id: String,
    val name: String = "",
    val description: String? = null,
    val category: String? = null,
    val icon: String? = null,
    val tier: String? = null,
    val state: String = "locked",
    val criteria: String? = null,
    val progress: Double? = null,
    @SerialName("next_threshold") val nextThreshold: Double? = null,
    @SerialName("progress_pct") val progressPct: Double? = null,
    @SerialName("unlocked_at") val unlockedAt: Double? = null,
)

/**
 * unlocked and total default to 0 and are decoded as sent, not recomputed from the achievements
 * list.
 */
@Serializable
data class AchievementsResponse(val achievements: List<Achievement> = emptyList(), val unlocked: Int = 0, val total: Int = 0)

@Serializable
data class RecentUnlock(
    val id: String,
    val name: String = "",
    val icon: String? = null,
    val tier: String? = null,
    @SerialName("unlocked_at") val unlockedAt: Double? = null,
)
