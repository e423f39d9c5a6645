/*
 * Serializable shapes for profiles: listing, the active profile, creation, renaming, soul and
 * description edits, and model changes. ProfileInfo can carry a bot roster entry and a group-chat
 * sync snapshot. The snapshot maps room keys to room metadata, and each room holds its members, a
 * message log and an optional lease. Properties with defaults may be missing from the JSON, while
 * names and ids without defaults are required.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Profile models (api/profiles), with the bot roster and group-chat metadata a profile carries.

@Serializable
data class ProfileInfo(
    val name: String,
    val path: String? = null,
    val is_default: Boolean? = null,
    val model: String? = null,
    val provider: String? = null,
    val description: String? = null,
    val title: String? = null,
    @SerialName("has_soul") val hasSoul: Boolean = false,
    @SerialName("skill_count") val skillCount: Int = 0,
    @SerialName("gateway_running") val gatewayRunning: Boolean = false,
    @SerialName("bot_meta") val bot_meta: BotRosterMeta? = null,
    @SerialName("group_chat_sync") val group_chat_sync: GroupChatSyncSnapshot? = null,
) {
    /** The title shown for the profile: its own title when set, else its name. */
    val effectiveTitle: String get() = title?.takeIf { it.isNotBlank() } ?: name

    /**
     * Returns bot_meta as it is; null when the profile carries no roster entry.
     */
    fun botMeta(): BotRosterMeta? = bot_meta

    fun groupChatSyncSnapshot(): GroupChatSyncSnapshot? = group_chat_sync
}

@Serializable
data class BotRosterMeta(
    @SerialName("all_groups") val allGroups: List<String> = emptyList(),
    val group: String? = null,
    val hidden: Boolean? = null,
    val role: String? = null,
)

/**
 * version defaults to 3 and updatedAt to 0 when absent; rooms and deleted stay null rather than
 * empty when their key is missing, so callers handle both null and an empty map.
 */
@Serializable
data class GroupChatSyncSnapshot(
    val version: Int = 3,
    @SerialName("updated_at") val updatedAt: Long = 0L,
    val rooms: Map<String, GroupChatRoomMeta>? = null,
    /** Rooms deleted, by room key, with when. */
    val deleted: Map<String, Long>? = null,
)

/**
 * Every field has a default, so an empty JSON object decodes to a room with no members or log,
 * timestamps of 0 and paused false.
 */
@Serializable
data class GroupChatRoomMeta(
    val name: String? = null,
    val title: String? = null,
    val members: List<String> = emptyList(),
    val log: List<GroupChatSyncLogEntry> = emptyList(),
    @SerialName("created_at") val createdAt: Long = 0L,
    @SerialName("updated_at") val updatedAt: Long = 0L,
    val lease: GroupChatRoomLease? = null,
    @SerialName("session_id") val sessionId: String? = null,
    val paused: Boolean = false,
    @SerialName("pause_reason") val pauseReason: String? = null,
)

/**
 * holderKey and sessionId may each be null, and expiresAt decodes as 0 when missing.
 */
@Serializable
data class GroupChatRoomLease(
    @SerialName("session_id") val sessionId: String? = null,
    @SerialName("holder_key") val holderKey: String? = null,
    @SerialName("expires_at") val expiresAt: Long = 0L,
)

@Serializable
data class GroupChatSyncFrom(val kind: String, val name: String? = null)

/**
 * id and from are required, so a log entry missing either fails to decode, while rawText falls
 * back to an empty string.
 */
@Serializable
data class GroupChatSyncLogEntry(
    val id: String,
    val from: GroupChatSyncFrom,
    @SerialName("raw_text") val rawText: String = "",
    @SerialName("received_at") val receivedAt: Long = 0L,
    val disposition: String? = null,
)

@Serializable
data class ProfilesResponse(val profiles: List<ProfileInfo> = emptyList(), val active: String? = null)

/**
 * active falls back to the string "default" when the key is missing.
 */
@Serializable
data class ActiveProfileResponse(val active: String = "default")

@Serializable
data class CreateProfileRequest(
    val name: String,
    @SerialName("clone_from") val cloneFrom: String? = null,
    val description: String? = null,
)

@Serializable
data class SetActiveProfileRequest(val name: String)

@Serializable
data class RenameProfileRequest(@SerialName("new_name") val newName: String)

@Serializable
data class ProfileDescribeAutoRequest(val overwrite: Boolean = false)

@Serializable
data class ProfileDescribeAutoResponse(val ok: Boolean = false, val description: String? = null, val error: String? = null)

@Serializable
data class ProfileSetupCommandResponse(val command: String = "")

@Serializable
data class ProfileSoulResponse(val content: String = "", val path: String? = null)

@Serializable
data class UpdateProfileSoulRequest(val content: String)

@Serializable
data class UpdateProfileDescriptionRequest(val description: String)

@Serializable
data class UpdateProfileModelRequest(val model: String, val provider: String? = null)
