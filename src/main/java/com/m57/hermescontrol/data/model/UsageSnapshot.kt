package com.m57.hermescontrol.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

// The usage snapshot and context breakdown a session reports over RPC, with their parsers.

@Serializable
data class UsageSnapshotResponse(
    val model: String? = null,
    val inputTokens: Long? = null,
    val outputTokens: Long? = null,
    val contextUsed: Long? = null,
    val contextMax: Long? = null,
    val compressions: Int? = null,
    val avgTps: Double? = null,
)

/** Fills the values this snapshot lacks from [previous]. */
fun UsageSnapshotResponse.mergeWith(previous: UsageSnapshotResponse?): UsageSnapshotResponse {
    if (previous == null) return this
    return UsageSnapshotResponse(
        model = model ?: previous.model,
        inputTokens = inputTokens ?: previous.inputTokens,
        outputTokens = outputTokens ?: previous.outputTokens,
        contextUsed = contextUsed ?: previous.contextUsed,
        contextMax = contextMax ?: previous.contextMax,
        compressions = compressions ?: previous.compressions,
        avgTps = avgTps ?: previous.avgTps,
    )
}

@Serializable
data class ContextBreakdown(
    val model: String? = null,
    val contextUsed: Long? = null,
    val contextMax: Long? = null,
)

private val usageJson = Json { ignoreUnknownKeys = true; isLenient = true; coerceInputValues = true }

/** Decodes a usage snapshot; null when [json] is not an object or does not decode. */
fun parseUsageSnapshot(json: JsonElement?): UsageSnapshotResponse? =
    (json as? JsonObject)?.let { runCatching { usageJson.decodeFromJsonElement(UsageSnapshotResponse.serializer(), it) }.getOrNull() }

/** Decodes a context breakdown; null when [json] is not an object or does not decode. */
fun parseContextBreakdown(json: JsonElement?): ContextBreakdown? =
    (json as? JsonObject)?.let { runCatching { usageJson.decodeFromJsonElement(ContextBreakdown.serializer(), it) }.getOrNull() }
