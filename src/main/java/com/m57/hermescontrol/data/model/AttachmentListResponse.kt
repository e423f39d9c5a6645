/*
 * Serializable wrapper for a list of attachments; if the field is absent, it decodes as an empty
 * list.
 */
package com.m57.hermescontrol.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AttachmentListResponse(
    val attachments: List<KanbanAttachment> = emptyList(),
)
