/*
 * Edits one MOA config preset held in Compose state. Kind 0 applies a function to the preset, and
 * any other kind drops one reference model by index. Both kinds rebuild the presets map with the
 * result under the key read from presetKey. They then write a copied MoaConfigResponse back to
 * configState, so readers of that state see the change. Nothing changes when preset is null.
 */
package unnamed

import androidx.compose.runtime.MutableState
import com.m57.hermescontrol.data.model.MoaConfigPreset
import com.m57.hermescontrol.data.model.MoaConfigResponse
import java.util.Collections

// kind 0 replaces the selected preset with the callback's result; any other kind removes a reference model by index.
class MoaPresetEditor(
    @JvmField val preset: MoaConfigPreset?,
    @JvmField val configState: MutableState<Any?>?,
    @JvmField val presetKey: MutableState<Any?>?,
    @JvmField val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val kind = this.kind
        val unit = Unit
        val presetKey: MutableState<Any?>? = this.presetKey
        val configState = this.configState
        when (kind) {
            0 -> {
                // p1 must be a function from preset to preset. It is applied to the preset
                // captured at construction, not to the map's current entry.
                val transform = p1 as (Any?) -> Any?
                val preset = this.preset
                if (preset != null) {
                    val value = configState!!.value as MoaConfigResponse
                    val presets = (configState.value as MoaConfigResponse).presets
                    val key = presetKey!!.value as String?
                    val updated = transform.invoke(preset)
                    val map: Map<*, *>
                    // An empty map becomes a one-entry immutable map. Otherwise a LinkedHashMap
                    // copy keeps the existing order and replaces or appends the entry for key.
                    if (presets.isEmpty()) {
                        map = Collections.singletonMap(key, updated)
                    } else {
                        val copy = LinkedHashMap<Any?, Any?>(presets)
                        copy[key] = updated
                        map = copy
                    }
                    @Suppress("UNCHECKED_CAST")
                    configState.value = value.copy(presets = map as Map<String, MoaConfigPreset>)
                }
                return unit
            }
            else -> {
                val index = p1 as Int
                val preset = this.preset
                // A model is removed only while more than one exists, so at least one always
                // remains. For example, 3 models and index 1 leave 2, and a single model is never
                // removed. An index outside the list makes removeAt throw.
                if (preset != null && preset.reference_models.size > 1) {
                    val value = configState!!.value as MoaConfigResponse
                    val presets = (configState.value as MoaConfigResponse).presets
                    val key = presetKey!!.value as String?
                    val models = ArrayList(preset.reference_models)
                    models.removeAt(index)
                    val updated = preset.copy(reference_models = models)
                    val map: Map<*, *>
                    if (presets.isEmpty()) {
                        map = Collections.singletonMap(key, updated)
                    } else {
                        val copy = LinkedHashMap<Any?, Any?>(presets)
                        copy[key] = updated
                        map = copy
                    }
                    @Suppress("UNCHECKED_CAST")
                    configState.value = value.copy(presets = map as Map<String, MoaConfigPreset>)
                }
                return unit
            }
        }
    }
}
