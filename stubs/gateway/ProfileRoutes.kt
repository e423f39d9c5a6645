// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the agent
// profile routes under `api/profiles`. Profiles live in memory, starting with "default"; each
// profile's own routes (`api/profiles/{name}/…`) are registered while it exists.
package gateway

import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse
import mockwebserver3.RecordedRequest

/** A profile as the stand-in keeps it. */
class StoredProfile(
    var description: String? = null,
    var model: String? = null,
    var provider: String? = null,
    var soul: String = "",
)

class Profiles {
    val byName = ConcurrentHashMap<String, StoredProfile>(mapOf("default" to StoredProfile()))
    @Volatile var active = "default"
}

internal fun respondJson(status: Int, body: String): MockResponse =
    MockResponse.Builder().code(status).addHeader("Content-Type", "application/json").body(body).build()

internal fun respondDetail(status: Int, message: String): MockResponse =
    respondJson(status, buildJsonObject { put("detail", message) }.toString())

internal fun RecordedRequest.bodyJson(): JsonObject? =
    runCatching { Json.parseToJsonElement(body?.utf8() ?: "").jsonObject }.getOrNull()

internal fun JsonObject.text(key: String): String? = this[key]?.jsonPrimitive?.contentOrNull

private val profileStores = ConcurrentHashMap<GatewayStandIn, Profiles>()

/** The agent profiles of this stand-in; the active one owns the sessions listed (see SessionRoutes). */
val GatewayStandIn.agentProfiles: Profiles get() = profileStores.getOrPut(this) { Profiles() }

/** Serves the profile routes; returns the profiles to inspect. */
fun GatewayStandIn.serveProfiles(): Profiles {
    val profiles = agentProfiles
    val nameRule = Regex("^[A-Za-z0-9][A-Za-z0-9_.-]*$")

    fun listing() = buildJsonObject {
        put("profiles", buildJsonArray {
            profiles.byName.keys.sorted().forEach { name ->
                val p = profiles.byName.getValue(name)
                add(buildJsonObject {
                    put("name", name)
                    put("is_default", name == "default")
                    p.model?.let { put("model", it) }
                    p.provider?.let { put("provider", it) }
                    p.description?.let { put("description", it) }
                    put("has_soul", p.soul.isNotBlank())
                })
            }
        })
        put("active", profiles.active)
    }

    /** The reason [name] can't be a new profile's name, or null. */
    fun refusal(name: String?): MockResponse? = when {
        name.isNullOrBlank() -> respondDetail(400, "Profile name is required")
        !nameRule.matches(name) -> respondDetail(400, "Invalid profile name: $name")
        profiles.byName.containsKey(name) -> respondDetail(409, "Profile '$name' already exists")
        else -> null
    }

    fun register(name: String) {
        val base = "api/profiles/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20")
        fun profile() = profiles.byName[name]
        routes["DELETE $base"] = {
            when {
                profile() == null -> respondDetail(404, "Profile '$name' not found")
                name == "default" -> respondDetail(400, "The default profile can't be deleted")
                else -> {
                    profiles.byName.remove(name)
                    unregister(base)
                    if (profiles.active == name) profiles.active = "default"
                    respondJson(200, """{"ok":true}""")
                }
            }
        }
        routes["PATCH $base"] = { request ->
            val newName = request.bodyJson()?.text("new_name")
            val p = profile()
            when {
                p == null -> respondDetail(404, "Profile '$name' not found")
                name == "default" -> respondDetail(400, "The default profile can't be renamed")
                else -> refusal(newName) ?: run {
                    profiles.byName.remove(name)
                    profiles.byName[newName!!] = p
                    unregister(base)
                    register(newName)
                    if (profiles.active == name) profiles.active = newName
                    respondJson(200, """{"ok":true}""")
                }
            }
        }
        routes["POST $base/describe-auto"] = { request ->
            val overwrite = request.bodyJson()?.get("overwrite")?.jsonPrimitive?.booleanOrNull ?: false
            val p = profile()
            // The description is made from the profile's SOUL: its first non-blank line.
            val line = p?.soul?.lineSequence()?.map { it.trim().trimStart('#', ' ') }?.firstOrNull { it.isNotBlank() }
            respondJson(200, buildJsonObject {
                when {
                    p == null -> { put("ok", false); put("error", "Profile '$name' not found") }
                    line == null -> { put("ok", false); put("error", "Profile '$name' has no SOUL to describe") }
                    !p.description.isNullOrBlank() && !overwrite -> { put("ok", false); put("error", "Profile '$name' already has a description") }
                    else -> { p.description = line; put("ok", true); put("description", line) }
                }
            }.toString())
        }
        routes["GET $base/setup-command"] = {
            if (profile() == null) respondDetail(404, "Profile '$name' not found")
            else respondJson(200, buildJsonObject { put("command", "gateway setup --profile $name") }.toString())
        }
        routes["GET $base/soul"] = {
            profile()?.let { respondJson(200, buildJsonObject { put("content", it.soul) }.toString()) } ?: respondDetail(404, "Profile '$name' not found")
        }
        routes["PUT $base/soul"] = { request ->
            val content = request.bodyJson()?.text("content")
            val p = profile()
            when {
                p == null -> respondDetail(404, "Profile '$name' not found")
                content == null -> respondDetail(422, "content is required")
                else -> { p.soul = content; respondJson(200, """{"ok":true}""") }
            }
        }
        routes["PUT $base/description"] = { request ->
            val description = request.bodyJson()?.text("description")
            val p = profile()
            when {
                p == null -> respondDetail(404, "Profile '$name' not found")
                description == null -> respondDetail(422, "description is required")
                else -> { p.description = description; respondJson(200, """{"ok":true}""") }
            }
        }
        routes["PUT $base/model"] = { request ->
            val body = request.bodyJson()
            val model = body?.text("model")
            val p = profile()
            when {
                p == null -> respondDetail(404, "Profile '$name' not found")
                model.isNullOrBlank() -> respondDetail(422, "model is required")
                else -> { p.model = model; p.provider = body.text("provider"); respondJson(200, """{"ok":true}""") }
            }
        }
    }

    routes["GET api/profiles"] = { respondJson(200, listing().toString()) }
    routes["POST api/profiles"] = { request ->
        val body = request.bodyJson()
        val name = body?.text("name")
        val from = body?.text("clone_from")
        refusal(name) ?: run {
            if (from != null && !profiles.byName.containsKey(from)) return@run respondDetail(404, "Profile '$from' not found")
            val source = from?.let { profiles.byName[it] }
            profiles.byName[name!!] = StoredProfile(body.text("description") ?: source?.description, source?.model, source?.provider, source?.soul ?: "")
            register(name)
            respondJson(200, """{"ok":true}""")
        }
    }
    routes["GET api/profiles/active"] = { respondJson(200, buildJsonObject { put("active", profiles.active) }.toString()) }
    routes["POST api/profiles/active"] = { request ->
        val name = request.bodyJson()?.text("name")
        if (name == null || !profiles.byName.containsKey(name)) respondDetail(404, "Profile '$name' not found")
        else { profiles.active = name; respondJson(200, """{"ok":true}""") }
    }
    register("default")
    return profiles
}

private fun GatewayStandIn.unregister(base: String) {
    routes.keys.filter { it.substringAfter(' ').let { p -> p == base || p.startsWith("$base/") } }.forEach { routes.remove(it) }
}
