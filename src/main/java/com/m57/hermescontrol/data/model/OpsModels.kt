/*
 * Serializable request and response shapes for logs, doctor checks, checkpoints and backups, debug
 * shares, hooks, the curator and gateway migration. A property with a default may be missing from
 * the JSON and then decodes to that default. A property without one is required, so its absence
 * fails decoding; examples are a checkpoint id and a hook's event and command. @SerialName maps
 * the snake_case wire keys onto camelCase properties.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Operations models (api/logs, api/ops, api/curator, api/gateway/migrate).

@Serializable
data class LogResponse(val file: String = "", val lines: List<String> = emptyList())

/**
 * status defaults to an empty string rather than null, so an absent status reads as blank, while
 * message stays null.
 */
@Serializable
data class DoctorCheck(val name: String, val status: String = "", val message: String? = null)

@Serializable
data class DoctorResponse(val ok: Boolean = false, val checks: List<DoctorCheck> = emptyList(), val output: String? = null)

@Serializable
data class Checkpoint(val id: String, val path: String? = null, @SerialName("created_at") val createdAt: Double? = null, @SerialName("size_bytes") val sizeBytes: Long? = null)

@Serializable
data class CheckpointsResponse(
    val checkpoints: List<Checkpoint> = emptyList(),
    @SerialName("total_size_bytes") val totalSizeBytes: Long = 0L,
    val backups: List<String> = emptyList(),
)

@Serializable
data class BackupTriggerRequest(val quick: Boolean = false, val label: String? = null)

@Serializable
data class DebugShareRequest(val lines: Int = 200, val expire: Int? = null)

@Serializable
data class DebugShareResponse(val ok: Boolean = false, val url: String? = null, val error: String? = null)

/**
 * The same event and command pair is what HookDeleteRequest sends to name a hook; enabled decodes
 * as true when the key is absent.
 */
@Serializable
data class HookEntry(
    val event: String,
    val command: String,
    val description: String? = null,
    val timeout: Int? = null,
    val enabled: Boolean = true,
    val source: String? = null,
)

@Serializable
data class HookResponse(val hooks: List<HookEntry> = emptyList(), val events: List<String> = emptyList())

@Serializable
data class HookCreateRequest(
    val event: String,
    val command: String,
    val description: String? = null,
    val timeout: Int? = null,
    val enabled: Boolean = true,
)

@Serializable
data class HookDeleteRequest(val event: String, val command: String)

@Serializable
data class CuratorResponse(
    val enabled: Boolean = false,
    val paused: Boolean = false,
    val running: Boolean = false,
    @SerialName("last_run_at") val lastRunAt: Double? = null,
    @SerialName("last_summary") val lastSummary: String? = null,
)

@Serializable
data class GatewayMigrationProfile(val profile: String? = null, val status: String? = null, val port: Int? = null)

/**
 * liveServed has no empty default, so an absent list stays null and distinct from an empty one,
 * unlike profiles.
 */
@Serializable
data class GatewayMigrationPlan(
    val needed: Boolean = false,
    @SerialName("live_served") val liveServed: List<String>? = null,
    val profiles: List<GatewayMigrationProfile> = emptyList(),
)

@Serializable
data class GatewayMigrationStartResponse(val ok: Boolean = false, val message: String? = null)
