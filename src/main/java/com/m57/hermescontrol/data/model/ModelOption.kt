package com.m57.hermescontrol.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Model picker models (api/model/options, api/model/info) and the capability helpers of ModelOptionKt.

@Serializable
data class ModelOption(
    val id: String,
    val name: String? = null,
    @SerialName("context_length") val contextLength: Long? = null,
    val capabilities: ModelCapabilities? = null,
)

@Serializable
data class ModelProvider(
    val slug: String,
    val name: String = "",
    val models: List<ModelOption> = emptyList(),
    val configured: Boolean = true,
    @SerialName("is_current") val isCurrent: Boolean = false,
)

@Serializable
data class ModelCapabilities(
    val supports_reasoning: Boolean? = null,
    val can_disable_reasoning: Boolean? = null,
    val reasoning_efforts: List<String>? = null,
    val fast: Boolean? = null,
    val vision: Boolean? = null,
    val tools: Boolean? = null,
) {
    companion object
}

/** Whether the model can reason: null when the gateway does not say. */
val ModelCapabilities.reasoningSupport: Boolean?
    get() = supports_reasoning ?: reasoning_efforts?.let { it.isNotEmpty() }

/**
 * Sets the capabilities of [info] on the model it names, within the provider it names; the other
 * models keep theirs. A null [info] leaves the providers as they are.
 */
fun withModelInfoCapabilities(providers: List<ModelProvider>, info: ModelInfoResponse?): List<ModelProvider> {
    val caps = info?.capabilities ?: return providers
    return providers.map { p ->
        if (info.provider != null && p.slug != info.provider) p
        else p.copy(models = p.models.map { m -> if (m.id == info.model) m.copy(capabilities = caps) else m })
    }
}

@Serializable
data class ModelInfoResponse(
    val model: String? = null,
    val provider: String? = null,
    @SerialName("context_length") val contextLength: Long? = null,
    val capabilities: ModelCapabilities? = null,
    /** The context limits as the gateway reports them: in effect, detected, configured. */
    val effective_context_length: Long? = null,
    val auto_context_length: Long? = null,
    val config_context_length: Long? = null,
)

@Serializable
data class ModelOptionsResponse(
    val providers: List<ModelProvider> = emptyList(),
    @SerialName("current_model") val currentModel: String? = null,
    @SerialName("current_provider") val currentProvider: String? = null,
    /** The base URL the main model's provider is reached at; null for the provider's default. */
    @SerialName("base_url") val baseUrl: String? = null,
)

@Serializable
data class AuxiliaryModel(val provider: String = "", val model: String = "")

@Serializable
data class AuxiliaryTask(val task: String, val provider: String = "", val model: String = "")

@Serializable
data class AuxiliaryModelsResponse(
    val main: AuxiliaryModel = AuxiliaryModel(),
    val tasks: List<AuxiliaryTask> = emptyList(),
)

@Serializable
data class ModelAssignmentRequest(
    val scope: String,
    val provider: String,
    val model: String,
    val task: String? = null,
    /** With the main scope, the provider's base URL to set (blank for its default); null leaves it. */
    @SerialName("base_url") val baseUrl: String? = null,
)

@Serializable
data class ModelAssignmentResponse(val ok: Boolean = false, val model: String? = null, val provider: String? = null, val error: String? = null)

@Serializable
data class PinnedModel(val provider: String, val model: String)

@Serializable
data class CredentialPoolEntry(
    val index: Int? = null,
    val label: String? = null,
    @SerialName("key_preview") val keyPreview: String? = null,
    val status: String? = null,
)

@Serializable
data class CredentialPoolProvider(val provider: String? = null, val entries: List<CredentialPoolEntry> = emptyList())

@Serializable
data class CredentialPoolResponse(val providers: List<CredentialPoolProvider>? = null)

@Serializable
data class MoaModelSlot(val provider: String, val model: String)

@Serializable
data class MoaConfigPreset(
    val reference_models: List<MoaModelSlot> = emptyList(),
    @SerialName("aggregator") val aggregatorModel: MoaModelSlot? = null,
    val reference_temperature: Double? = null,
    val aggregator_temperature: Double? = null,
    val max_tokens: Int? = null,
)

@Serializable
data class MoaConfigResponse(
    val enabled: Boolean = false,
    val reference_models: List<MoaModelSlot> = emptyList(),
    val aggregator: MoaModelSlot? = null,
    val reference_temperature: Double? = null,
    val aggregator_temperature: Double? = null,
    val max_tokens: Int? = null,
    val default_preset: String = "",
    val presets: Map<String, MoaConfigPreset> = emptyMap(),
)
