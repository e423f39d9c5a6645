package unnamed

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Flattens the nested config [data] into [into], in insertion order: a nested map's keys are
 * joined to their parent's with a dot ("agent" → {"max_turns": 90} gives "agent.max_turns").
 */
fun flattenInto(into: MutableMap<String, Any?>, prefix: String, data: Map<String, Any?>) {
    for ((key, value) in data) {
        if (value is Map<*, *> && value.isNotEmpty()) {
            @Suppress("UNCHECKED_CAST")
            flattenInto(into, "$prefix$key.", value as Map<String, Any?>)
        } else {
            into["$prefix$key"] = value
        }
    }
}

/** The nested config of flattened [values]: the inverse of [flattenInto]. */
fun unflatten(values: Map<String, JsonElement>): JsonObject {
    val root = LinkedHashMap<String, Any>()
    for ((key, value) in values) {
        val parts = key.split('.')
        var node = root
        for (part in parts.dropLast(1)) {
            @Suppress("UNCHECKED_CAST")
            node = node.getOrPut(part) { LinkedHashMap<String, Any>() } as? LinkedHashMap<String, Any>
                ?: throw IllegalArgumentException("$key is inside a value that is not a section")
        }
        node[parts.last()] = value
    }
    fun toJson(map: Map<String, Any>): JsonObject = JsonObject(map.mapValues { (_, v) ->
        @Suppress("UNCHECKED_CAST")
        if (v is Map<*, *>) toJson(v as Map<String, Any>) else v as JsonElement
    })
    return toJson(root)
}

/** A config value as the form shows it: a string's text, anything else as JSON. */
fun configText(value: Any?): String = when (value) {
    null, JsonNull -> ""
    is JsonPrimitive -> value.content
    else -> value.toString()
}
