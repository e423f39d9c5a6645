/*
 * Serializable shapes for installed skills, toggling and editing a skill's content, and the skill
 * hub's search, sources, installs, uninstalls and scans. A skill or hub source decodes as enabled
 * when the key is absent, while a hub skill decodes as not installed.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Skill models (api/skills, api/skills/hub).

@Serializable
data class Skill(
    val name: String,
    val description: String? = null,
    val category: String? = null,
    val source: String? = null,
    val enabled: Boolean = true,
)

@Serializable
data class ToggleSkillRequest(val name: String, val enabled: Boolean)

@Serializable
data class SkillContentResponse(val name: String = "", val content: String = "", val path: String? = null)

@Serializable
data class SaveSkillContentRequest(val name: String, val content: String)

/**
 * identifier is optional here, but SkillHubInstallRequest requires one.
 */
@Serializable
data class HubSkill(
    val name: String,
    val identifier: String? = null,
    val description: String? = null,
    val source: String? = null,
    val trust: String? = null,
    val installed: Boolean = false,
)

@Serializable
data class SkillHubSearchResponse(val results: List<HubSkill> = emptyList())

@Serializable
data class SkillHubSource(val id: String, val name: String? = null, val enabled: Boolean = true)

@Serializable
data class SkillHubSourcesResponse(val sources: List<SkillHubSource> = emptyList())

@Serializable
data class SkillHubInstallRequest(val identifier: String, val force: Boolean = false)

@Serializable
data class SkillHubUninstallRequest(val name: String)

/**
 * findings is a plain list of strings and riskLevel a free-form string; ok defaults to false.
 */
@Serializable
data class SkillScanResponse(val ok: Boolean = false, val findings: List<String> = emptyList(), @SerialName("risk_level") val riskLevel: String? = null)
