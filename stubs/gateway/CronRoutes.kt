// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the cron routes
// `api/cron/…`. Jobs, made plainly or from a blueprint, are kept in memory; a schedule that is not
// "every N m/h/d" or five cron fields in range is refused, as the gateway refuses it.
package gateway

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse
import mockwebserver3.RecordedRequest

/** A job as the stand-in keeps it. */
class StandInCronJob(val id: String, var name: String?, var prompt: String, var schedule: String, var deliver: String?) {
    @Volatile var enabled = true
    @Volatile var runs = 0
    @Volatile var lastRunAt: String? = null
}

/** A blueprint: a prompt with `{field}` holes filled from the values sent. */
class StandInBlueprint(val key: String, val name: String, val prompt: String, val schedule: String?, val fields: List<Pair<String, Boolean>>)

class Cron {
    val jobs = CopyOnWriteArrayList<StandInCronJob>()
    val blueprints = CopyOnWriteArrayList<StandInBlueprint>()

    /** Where a job's output may go. */
    val deliveryTargets = CopyOnWriteArrayList(listOf("local"))
    val nextId = AtomicInteger(1)

    companion object {
        private val EVERY = Regex("^every\\s+(\\d+)\\s*[mhd]$", RegexOption.IGNORE_CASE)
        private val RANGES = listOf(0..59, 0..23, 1..31, 1..12, 0..7)

        /** Whether the gateway takes [schedule]: "every N m/h/d", or five fields of `*`, numbers, ranges, lists and `/steps` in range. */
        fun validSchedule(schedule: String): Boolean {
            val s = schedule.trim()
            if (EVERY.matches(s)) return true
            val fields = s.split(Regex("\\s+"))
            if (fields.size != 5) return false
            return fields.zip(RANGES).all { (field, range) ->
                field.split(",").all { part ->
                    val (base, step) = part.split("/").let { it[0] to it.getOrNull(1) }
                    if (step != null && (step.toIntOrNull() ?: 0) <= 0) return@all false
                    when {
                        base == "*" -> true
                        "-" in base -> base.split("-").let { b -> b.size == 2 && b.all { n -> n.toIntOrNull()?.let { it in range } == true } }
                        else -> base.toIntOrNull()?.let { it in range } == true
                    }
                }
            }
        }
    }
}

/** Serves the cron routes; returns the state to inspect. */
fun GatewayStandIn.serveCron(): Cron {
    val cron = Cron()
    cron.blueprints += StandInBlueprint("daily-brief", "Daily brief", "Summarise the news about {topic}.", "0 9 * * *", listOf("topic" to true))
    cron.blueprints += StandInBlueprint("repo-check", "Repository check", "Check the repository {repo} for failing builds.", null, listOf("repo" to true))
    fun json(status: Int, body: String) = MockResponse.Builder().code(status).addHeader("Content-Type", "application/json").body(body).build()
    fun detail(status: Int, text: String) = json(status, buildJsonObject { put("detail", text) }.toString())
    fun body(request: RecordedRequest): JsonObject? = runCatching { Json.parseToJsonElement(request.body?.utf8() ?: "").jsonObject }.getOrNull()
    fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
    fun StandInCronJob.toJson() = buildJsonObject {
        put("id", id)
        put("name", name)
        put("prompt", prompt)
        put("schedule", schedule)
        put("enabled", enabled)
        put("state", if (enabled) "scheduled" else "paused")
        put("deliver", deliver)
        put("last_run_at", lastRunAt)
    }
    fun badSchedule(schedule: String) = detail(400, "Invalid schedule: '$schedule'")

    fun add(job: StandInCronJob): MockResponse {
        cron.jobs += job
        val path = "api/cron/jobs/${job.id}"
        routes["GET $path"] = { json(200, job.toJson().toString()) }
        routes["PUT $path"] = { request ->
            val b = body(request)
            val schedule = b?.str("schedule")
            when {
                b == null -> detail(400, "invalid_request")
                schedule != null && !Cron.validSchedule(schedule) -> badSchedule(schedule)
                else -> {
                    b.str("prompt")?.let { job.prompt = it }
                    schedule?.let { job.schedule = it }
                    b.str("name")?.let { job.name = it }
                    b.str("deliver")?.let { job.deliver = it }
                    json(200, job.toJson().toString())
                }
            }
        }
        routes["DELETE $path"] = {
            cron.jobs.remove(job)
            listOf("GET $path", "PUT $path", "DELETE $path", "POST $path/pause", "POST $path/resume", "POST $path/trigger").forEach { routes.remove(it) }
            json(200, "{}")
        }
        routes["POST $path/pause"] = { job.enabled = false; json(200, "{}") }
        routes["POST $path/resume"] = { job.enabled = true; json(200, "{}") }
        // Triggering only counts the run and stamps the current time; unlike the gateway, which
        // runs agents, no prompt is run here and nothing is sent to the job's delivery target.
        routes["POST $path/trigger"] = {
            job.runs++
            job.lastRunAt = java.time.Instant.now().toString()
            json(200, "{}")
        }
        return json(200, job.toJson().toString())
    }

    routes["GET api/cron/jobs"] = { json(200, JsonArray(cron.jobs.map { it.toJson() }).toString()) }
    routes["POST api/cron/jobs"] = { request ->
        val b = body(request)
        val prompt = b?.str("prompt")
        val schedule = b?.str("schedule")
        when {
            b == null || prompt.isNullOrBlank() || schedule == null -> detail(400, "prompt and schedule are required")
            !Cron.validSchedule(schedule) -> badSchedule(schedule)
            else -> add(StandInCronJob("job_" + cron.nextId.getAndIncrement(), b.str("name"), prompt, schedule.trim(), b.str("deliver")))
        }
    }
    routes["GET api/cron/blueprints"] = {
        json(200, buildJsonObject {
            put("blueprints", buildJsonArray {
                cron.blueprints.forEach { bp ->
                    add(buildJsonObject {
                        put("key", bp.key)
                        put("name", bp.name)
                        put("schedule", bp.schedule)
                        put("fields", buildJsonArray {
                            bp.fields.forEach { (key, required) -> add(buildJsonObject { put("key", key); put("name", key); put("required", required) }) }
                        })
                    })
                }
            })
        }.toString())
    }
    routes["GET api/cron/delivery-targets"] = {
        json(200, buildJsonObject {
            put("targets", buildJsonArray { cron.deliveryTargets.forEach { t -> add(buildJsonObject { put("id", t); put("label", t) }) } })
        }.toString())
    }
    routes["POST api/cron/blueprints/instantiate"] = { request ->
        val b = body(request)
        val blueprint = cron.blueprints.firstOrNull { it.key == b?.str("key") }
        val values = (b?.get("values") as? JsonObject)?.mapValues { (it.value as? JsonPrimitive)?.contentOrNull.orEmpty() }.orEmpty()
        val schedule = values["schedule"]?.takeIf { it.isNotBlank() } ?: blueprint?.schedule
        val missing = blueprint?.fields?.firstOrNull { (key, required) -> required && values[key].isNullOrBlank() }
        when {
            blueprint == null -> detail(404, "Unknown blueprint")
            missing != null -> detail(400, "Missing value for ${missing.first}")
            schedule == null -> detail(400, "schedule is required")
            !Cron.validSchedule(schedule) -> badSchedule(schedule)
            else -> {
                val prompt = blueprint.fields.fold(blueprint.prompt) { p, (key, _) -> p.replace("{$key}", values[key].orEmpty()) }
                add(StandInCronJob("job_" + cron.nextId.getAndIncrement(), blueprint.name, prompt, schedule.trim(), b?.str("deliver")))
            }
        }
    }
    return cron
}
