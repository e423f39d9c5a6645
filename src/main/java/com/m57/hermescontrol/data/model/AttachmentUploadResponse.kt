/*
 * Serializable wrapper for a single attachment; if the field is absent, it decodes as null.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AttachmentUploadResponse(
    val attachment: KanbanAttachment? = null,
)
