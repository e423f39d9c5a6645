package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Chat-side models: attachments, the busy-send mode, voice and speech (api/audio), orchestration.

@Serializable
enum class AttachmentSource { LOCAL, GATEWAY }

@Serializable
data class Attachment(
    val uri: String,
    val name: String,
    val mimeType: String,
    val size: Long = 0L,
    val url: String? = null,
    val source: AttachmentSource = AttachmentSource.LOCAL,
    val offset: Int = -1,
)

/** What a message sent while the agent is busy does: correct the turn, queue, interrupt or guide. */
@Serializable
enum class BusySendMode { CORRECT, QUEUE, INTERRUPT, GUIDE }

@Serializable
data class AudioTranscriptionRequest(val audio: String, @SerialName("mime_type") val mimeType: String)

@Serializable
data class AudioTranscriptionResponse(val transcript: String? = null, val language: String? = null)

@Serializable
data class TtsSpeakRequest(val text: String, val voice: String? = null)

@Serializable
data class TtsSpeakResponse(val audio: String = "", @SerialName("mime_type") val mimeType: String? = null)

@Serializable
data class OrchestrationSettingsUpdate(
    val enabled: Boolean? = null,
    @SerialName("max_workers") val maxWorkers: Int? = null,
    val mode: String? = null,
)
