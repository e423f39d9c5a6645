/*
 * Serializable shapes for session lists, trees, stats, full-text search, message pages, timelines,
 * details, compression, housekeeping and the learning graph. Message and timeline responses share
 * MessagePagination, whose flags and cursor say whether more pages exist in either direction.
 * Timestamps decode as Doubles. Tool calls, compression info and similar free-form payloads stay
 * raw JsonElement values. Properties with defaults may be absent from the JSON; ids without
 * defaults are required.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// Session models (api/sessions): lists, search, messages, timeline, detail and housekeeping.

@Serializable
data class SessionInfo(
    val id: String,
    val source: String? = null,
    val title: String? = null,
    val preview: String? = null,
    val model: String? = null,
    val profile: String? = null,
    @SerialName("started_at") val startedAt: Double? = null,
    @SerialName("last_active") val lastActive: Double? = null,
    val message_count: Int? = null,
    @SerialName("parent_session_id") val parentSessionId: String? = null,
    val pinned: Boolean? = null,
    val hidden: Boolean? = null,
    @SerialName("is_active") val isActive: Boolean = false,
)

@Serializable
data class SessionListResponse(
    val sessions: List<SessionInfo> = emptyList(),
    val total: Int = 0,
    val limit: Int = 0,
    val offset: Int = 0,
    /** Storage state per profile; "corrupt" marks a profile whose session store cannot be read. */
    val storage: Map<String, String> = emptyMap(),
)

/**
 * A session with its nested children; depth is taken as sent, defaults to 0, and is not checked
 * against the actual nesting.
 */
@Serializable
data class SessionTreeItem(
    val session: SessionInfo,
    val depth: Int = 0,
    val children: List<SessionTreeItem> = emptyList(),
) {
    /** The title shown for the session: its own title, else its preview, else its id. */
    val displayTitle: String
        get() = session.title?.takeIf { it.isNotBlank() } ?: session.preview?.takeIf { it.isNotBlank() } ?: session.id
}

/**
 * databaseSize is a Long, so values past Int range decode; bySource maps a source name to an Int
 * count.
 */
@Serializable
data class SessionStatsResponse(
    @SerialName("total_sessions") val totalSessions: Int = 0,
    @SerialName("total_messages") val totalMessages: Int = 0,
    @SerialName("database_size") val databaseSize: Long = 0L,
    @SerialName("by_source") val bySource: Map<String, Int> = emptyMap(),
)

@Serializable
data class SessionSearchResult(
    val session_id: String,
    val source: String? = null,
    val title: String? = null,
    val snippet: String? = null,
    val model: String? = null,
    @SerialName("session_started") val sessionStarted: Double? = null,
)

/**
 * next_offset defaults to 0 and hasMore to false, so a response missing both reads as the last
 * page.
 */
@Serializable
data class SessionSearchResponse(
    val results: List<SessionSearchResult> = emptyList(),
    val next_offset: Int = 0,
    @SerialName("has_more") val hasMore: Boolean = false,
)

/**
 * Every field has a default, so a message may decode with a blank role and null content; toolCalls
 * stays raw JSON of any shape.
 */
@Serializable
data class SessionMessage(
    val id: String? = null,
    val role: String = "",
    val content: String? = null,
    val timestamp: Double? = null,
    @SerialName("row_id") val rowId: Long? = null,
    @SerialName("tool_calls") val toolCalls: JsonElement? = null,
    @SerialName("tool_name") val toolName: String? = null,
    val reasoning: String? = null,
)

/**
 * offset is nullable, while each flag defaults to false; next_cursor stays null when none is sent.
 */
@Serializable
data class MessagePagination(
    val offset: Int? = null,
    val has_more: Boolean = false,
    val has_older: Boolean = false,
    val has_newer: Boolean = false,
    val next_cursor: String? = null,
)

@Serializable
data class SessionMessagesResponse(
    @SerialName("session_id") val sessionId: String? = null,
    val messages: List<SessionMessage> = emptyList(),
    val offset: Int? = null,
    val total: Int? = null,
    val pagination: MessagePagination? = null,
)

@Serializable
data class SessionMessagesAroundResponse(
    val messages: List<SessionMessage> = emptyList(),
    val pagination: MessagePagination? = null,
)

/**
 * Token counts are nullable Longs, so a missing count decodes as null rather than 0.
 */
@Serializable
data class SessionDetailResponse(
    val id: String = "",
    val title: String? = null,
    val model: String? = null,
    val input_tokens: Long? = null,
    val output_tokens: Long? = null,
    val cache_read_tokens: Long? = null,
    val cache_write_tokens: Long? = null,
    val reasoning_tokens: Long? = null,
    val message_count: Int? = null,
)

/**
 * row_id is a required Int here, while SessionMessage carries its rowId as an optional Long.
 */
@Serializable
data class SessionTimelineEntry(
    val row_id: Int,
    val role: String? = null,
    val kind: String? = null,
    val preview: String? = null,
    val timestamp: Double? = null,
)

@Serializable
data class SessionTimelineResponse(
    val entries: List<SessionTimelineEntry> = emptyList(),
    val pagination: MessagePagination? = null,
)

/**
 * Each field defaults to null, so one request type covers title, pin and hide changes.
 */
@Serializable
data class SessionRenameRequest(val title: String? = null, val pinned: Boolean? = null, val hidden: Boolean? = null)

@Serializable
data class PruneRequest(@SerialName("older_than_days") val olderThanDays: Int, val source: String? = null)

@Serializable
data class EmptySessionsCountResponse(val count: Int = 0)

@Serializable
data class EmptySessionsDeleteResponse(val deleted: Int = 0)

@Serializable
data class BulkDeleteRequest(val ids: List<String>)

@Serializable
data class BulkDeleteResponse(val deleted: Int = 0, val failed: List<String> = emptyList())

/**
 * sessionId stays null when no descendant is sent, and depth defaults to 0.
 */
@Serializable
data class LatestDescendantResponse(@SerialName("session_id") val sessionId: String? = null, val depth: Int = 0)

@Serializable
data class CompressSummary(val headline: String? = null, val token_line: String? = null, val note: String? = null)

/**
 * Every field is optional; messages is null, not empty, when absent, and info stays raw JSON.
 */
@Serializable
data class SessionCompressResponse(
    val message: String? = null,
    val summary: CompressSummary? = null,
    val messages: List<SessionMessage>? = null,
    val info: JsonElement? = null,
)

@Serializable
data class LearningGraphNode(val id: String, val label: String? = null, val kind: String? = null, val weight: Double? = null)

/**
 * source and target are required, while weight stays null when absent.
 */
@Serializable
data class LearningGraphEdge(val source: String, val target: String, val weight: Double? = null)

@Serializable
data class LearningGraphResponse(
    val nodes: List<LearningGraphNode> = emptyList(),
    val edges: List<LearningGraphEdge> = emptyList(),
    val profile: String? = null,
)
