/*
 * Data classes that kotlinx.serialization decodes from the analytics and usage JSON. SerialName
 * maps snake_case keys to camelCase properties, while period_days keeps its JSON name as the
 * property name. Most fields have defaults, so a missing count reads as zero and a missing list as
 * empty. Fields with no default (day, model, skill, tool, label) must be present.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Analytics models (api/analytics) and the usage bars of the account service.

@Serializable
data class AnalyticsTotals(
    @SerialName("total_input") val totalInput: Long = 0L,
    @SerialName("total_output") val totalOutput: Long = 0L,
    @SerialName("total_cache_read") val totalCacheRead: Long = 0L,
    @SerialName("total_reasoning") val totalReasoning: Long = 0L,
    @SerialName("total_estimated_cost") val totalEstimatedCost: Double = 0.0,
    @SerialName("total_sessions") val totalSessions: Int = 0,
    @SerialName("total_api_calls") val totalApiCalls: Int = 0,
)

/**
 * One item of the daily list. Token counts, sessions and cost default to zero when absent.
 */
@Serializable
data class AnalyticsDailyEntry(
    val day: String,
    @SerialName("input_tokens") val inputTokens: Long = 0L,
    @SerialName("output_tokens") val outputTokens: Long = 0L,
    val sessions: Int = 0,
    @SerialName("estimated_cost") val estimatedCost: Double = 0.0,
)

/**
 * Per-model totals from the by_model key.
 */
@Serializable
data class AnalyticsModelEntry(
    val model: String,
    @SerialName("input_tokens") val inputTokens: Long = 0L,
    @SerialName("output_tokens") val outputTokens: Long = 0L,
    val sessions: Int = 0,
    @SerialName("estimated_cost") val estimatedCost: Double = 0.0,
)

/**
 * lastUsedAt is a nullable Double and stays null when the key is missing.
 */
@Serializable
data class AnalyticsSkillEntry(
    val skill: String,
    @SerialName("view_count") val viewCount: Int = 0,
    @SerialName("manage_count") val manageCount: Int = 0,
    @SerialName("last_used_at") val lastUsedAt: Double? = null,
)

/**
 * summary keeps raw string-to-count pairs.
 */
@Serializable
data class AnalyticsSkills(
    val summary: Map<String, Int> = emptyMap(),
    @SerialName("top_skills") val topSkills: List<AnalyticsSkillEntry> = emptyList(),
)

@Serializable
data class AnalyticsToolUsage(val tool: String, val count: Int = 0, val errors: Int = 0)

/**
 * skills is nullable, so an absent key is kept apart from an empty one. The lists default to empty
 * instead.
 */
@Serializable
data class AnalyticsResponse(
    val period_days: Int = 0,
    val totals: AnalyticsTotals = AnalyticsTotals(),
    val daily: List<AnalyticsDailyEntry> = emptyList(),
    @SerialName("by_model") val byModel: List<AnalyticsModelEntry> = emptyList(),
    val skills: AnalyticsSkills? = null,
    val tools: List<AnalyticsToolUsage> = emptyList(),
)

/**
 * provider and avgTps stay null when absent rather than reading as zero.
 */
@Serializable
data class ModelsAnalyticsModelEntry(
    val model: String,
    val provider: String? = null,
    val sessions: Int = 0,
    @SerialName("api_calls") val apiCalls: Int = 0,
    @SerialName("input_tokens") val inputTokens: Long = 0L,
    @SerialName("output_tokens") val outputTokens: Long = 0L,
    @SerialName("avg_tps") val avgTps: Double? = null,
    @SerialName("estimated_cost") val estimatedCost: Double = 0.0,
)

@Serializable
data class ModelsAnalyticsResponse(
    val period_days: Int = 0,
    val models: List<ModelsAnalyticsModelEntry> = emptyList(),
)

/**
 * limit is null when none is given, and resetsAt stays an unparsed string.
 */
@Serializable
data class UsageBar(val label: String, val used: Double = 0.0, val limit: Double? = null, @SerialName("resets_at") val resetsAt: String? = null)

/**
 * A missing bars key decodes as an empty list.
 */
@Serializable
data class UsageBarsResponse(val bars: List<UsageBar> = emptyList())
