/*
 * Models cron jobs and blueprints. A job is created either from a prompt and a schedule, or from a
 * blueprint key with values for its fields. It is updated through a body whose fields are all
 * optional, and listed with its last and next run state. Delivery targets come as id and label
 * pairs.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Cron models (api/cron).

@Serializable
data class CronJob(
    val id: String,
    val name: String? = null,
    val prompt: String = "",
    val schedule: String = "",
    @SerialName("schedule_display") val scheduleDisplay: String? = null,
    val enabled: Boolean = true,
    val state: String? = null,
    val deliver: String? = null,
    @SerialName("next_run_at") val nextRunAt: String? = null,
    @SerialName("last_run_at") val lastRunAt: String? = null,
    @SerialName("last_status") val lastStatus: String? = null,
    @SerialName("last_error") val lastError: String? = null,
)

@Serializable
data class CreateCronJobRequest(val prompt: String, val schedule: String, val name: String? = null, val deliver: String? = null)

/**
 * All four fields default to null, so a request can be built with only the fields being changed.
 */
@Serializable
data class UpdateCronJobRequest(val prompt: String? = null, val schedule: String? = null, val name: String? = null, val deliver: String? = null)

@Serializable
data class CronBlueprintField(val key: String, val name: String = "", val default: String? = null, val required: Boolean = false)

@Serializable
data class CronBlueprint(
    val key: String,
    val name: String = "",
    val description: String? = null,
    val schedule: String? = null,
    val fields: List<CronBlueprintField> = emptyList(),
)

@Serializable
data class CronBlueprintListResponse(val blueprints: List<CronBlueprint> = emptyList())

@Serializable
data class DeliveryTarget(val id: String, val label: String? = null)

@Serializable
data class DeliveryTargetsResponse(val targets: List<DeliveryTarget> = emptyList())

/**
 * values is keyed by strings, like CronBlueprintField.key, and defaults to empty. key is the only
 * required field.
 */
@Serializable
data class InstantiateBlueprintRequest(val key: String, val values: Map<String, String> = emptyMap(), val deliver: String? = null)
