/*
 * Serializable shapes for gateway status, system stats, active sessions and workers, the portal,
 * started actions and their status, and update checks and receipts. StatusResponse and
 * SystemStatsResponse both embed the same memory and disk pressure types. StatusResponse also maps
 * each gateway platform name to its state. Missing keys fall back to the declared defaults, so an
 * empty object decodes to a gateway that is not running and has no active sessions.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Status, system, update and action models (api/status, api/system, api/hermes, api/actions).

@Serializable
data class StatusResponse(
    val version: String? = null,
    @SerialName("release_date") val releaseDate: String? = null,
    @SerialName("gateway_running") val gatewayRunning: Boolean = false,
    @SerialName("gateway_state") val gatewayState: String? = null,
    @SerialName("gateway_pid") val gatewayPid: Int? = null,
    @SerialName("active_sessions") val activeSessions: Int = 0,
    @SerialName("hermes_home") val hermesHome: String? = null,
    @SerialName("config_path") val configPath: String? = null,
    @SerialName("env_path") val envPath: String? = null,
    @SerialName("gateway_platforms") val gatewayPlatforms: Map<String, PlatformStatus> = emptyMap(),
    val memory: MemoryPressureStatus? = null,
    val disk: DiskPressureStatus? = null,
)

@Serializable
data class PlatformStatus(val state: String? = null, @SerialName("error_message") val errorMessage: String? = null)

@Serializable
data class MemoryPressureStatus(
    val pressure: String? = null,
    val last_boot_suspected_oom: Boolean? = null,
    val used_mb: Long? = null,
    val total_mb: Long? = null,
)

/**
 * free_mb and total_mb are Ints here, while MemoryPressureStatus uses Longs for its megabyte
 * counts.
 */
@Serializable
data class DiskPressureStatus(
    val pressure: String? = null,
    val free_mb: Int? = null,
    val total_mb: Int? = null,
) {
    /**
     * An empty companion object, so extension functions can be declared on
     * DiskPressureStatus.Companion.
     */
    companion object
}

@Serializable
data class SystemStatsResponse(
    @SerialName("cpu_percent") val cpuPercent: Double? = null,
    @SerialName("memory_percent") val memoryPercent: Double? = null,
    @SerialName("disk_percent") val diskPercent: Double? = null,
    @SerialName("uptime_seconds") val uptimeSeconds: Long? = null,
    val processes: List<ProcessInfo> = emptyList(),
    val memory: MemoryPressureStatus? = null,
    val disk: DiskPressureStatus? = null,
)

@Serializable
data class ProcessInfo(
    val pid: Int = 0,
    val name: String? = null,
    @SerialName("session_id") val sessionId: String? = null,
    @SerialName("cpu_percent") val cpuPercent: Double? = null,
    @SerialName("memory_mb") val memoryMb: Double? = null,
)

@Serializable
data class ActiveSessionsResponse(val sessions: List<SessionInfo> = emptyList(), val count: Int = 0)

@Serializable
data class ActiveWorkersResponse(val workers: List<ProcessInfo> = emptyList(), val count: Int = 0)

@Serializable
data class PortalResponse(val url: String? = null, val enabled: Boolean = false, val status: String? = null)

@Serializable
data class ActionResponse(val ok: Boolean = false, val name: String? = null, val pid: Int? = null, val message: String? = null, val output: String? = null)

/**
 * exitCode stays null when absent, which is distinct from an exit code of 0; lines defaults to
 * empty.
 */
@Serializable
data class ActionStatusResponse(
    val name: String = "",
    val running: Boolean = false,
    @SerialName("exit_code") val exitCode: Int? = null,
    val pid: Int? = null,
    val lines: List<String> = emptyList(),
)

/**
 * updateAvailable defaults to false, so a response without it reads as up to date; behindBy may be
 * null.
 */
@Serializable
data class UpdateCheckResponse(
    @SerialName("current_version") val currentVersion: String? = null,
    @SerialName("latest_version") val latestVersion: String? = null,
    @SerialName("update_available") val updateAvailable: Boolean = false,
    @SerialName("behind_by") val behindBy: Int? = null,
    val message: String? = null,
)

/**
 * finishedAt is kept as a string, unlike the numeric timestamps in the other status models.
 */
@Serializable
data class UpdateReceiptResponse(
    val ok: Boolean = false,
    @SerialName("from_version") val fromVersion: String? = null,
    @SerialName("to_version") val toVersion: String? = null,
    @SerialName("finished_at") val finishedAt: String? = null,
    val output: String? = null,
)
