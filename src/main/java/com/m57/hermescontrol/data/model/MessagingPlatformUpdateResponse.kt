/*
 * Decoded reply to a messaging platform update request.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent JSON keys decode to false or null; hot_served maps to hotServed.
 */
@Serializable
data class MessagingPlatformUpdateResponse(
    val ok: Boolean = false,
    val platform: String? = null,
    @SerialName("hot_served") val hotServed: Boolean = false,
)
