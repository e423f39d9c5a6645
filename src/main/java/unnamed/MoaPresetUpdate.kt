/*
 * Works as a no-argument callback that puts the chosen provider and model into one slot of a named
 * MoA preset. The slot is either the aggregator or one reference model. It then passes a copied
 * config holding the updated preset to listener.
 */
package unnamed

import com.m57.hermescontrol.data.model.MoaConfigPreset
import com.m57.hermescontrol.data.model.MoaConfigResponse
import com.m57.hermescontrol.data.model.MoaModelSlot
import com.m57.hermescontrol.data.model.ModelProvider

internal class MoaPresetUpdate(
    private val provider: ModelProvider,
    private val modelName: String,
    private val config: MoaConfigResponse,
    private val presetName: String,
    private val listener: (MoaConfigResponse) -> Unit,
    private val target: SlotTarget,
) : () -> Unit {
    override fun invoke() {
        val newSlot = MoaModelSlot(provider = provider.slug, model = modelName)
        // If the preset name is absent, the call ends and listener is never notified.
        val preset = config.presets[presetName] ?: return
        val newPreset: MoaConfigPreset = when (val t = target) {
            is AggregatorTarget -> preset.copy(aggregatorModel = newSlot)
            is ReferenceTarget -> {
                val m = preset.reference_models.toMutableList()
                // The index must lie inside reference_models, otherwise the list throws
                // IndexOutOfBoundsException.
                m[t.index] = newSlot
                preset.copy(reference_models = m)
            }
        }
        // The presets map is copied, so the original config is left unmodified and only the entry
        // under presetName is replaced.
        val newPresets = if (config.presets.isEmpty()) mapOf(presetName to newPreset)
            else config.presets.toMutableMap().also { it[presetName] = newPreset }
        listener(config.copy(presets = newPresets))
    }
}
