// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the system and
// operations routes (api/status, api/system/stats, api/portal, api/ops/*, api/actions/{name}/status,
// api/gateway/*, api/curator*, api/logs, api/hermes/update*). Figures come from the stand-in's own
// JVM and disk; hooks, backups, checkpoints, curator, service and update state are kept in memory;
// the logs are the lines the stand-in wrote while serving these routes.
package gateway

import java.io.File
import java.lang.management.ManagementFactory
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse
import mockwebserver3.RecordedRequest
import okhttp3.MultipartReader
import okio.Buffer

/** One line the stand-in logged: its file, level, component and text. */
data class LogLine(val file: String, val level: String, val component: String, val text: String, val at: Instant = Instant.now()) {
    override fun toString() = "$at $level [$component] $text"
}

/** One ops action the stand-in ran: its output and whether it still runs (they end at once here). */
class ActionRun(val name: String, val pid: Int, val lines: List<String>, val exitCode: Int)

class Ops {
    @Volatile var gatewayRunning = true
    @Volatile var gatewayPid = ProcessHandle.current().pid().toInt()
    @Volatile var startedAt: Instant = Instant.now()
    val log = CopyOnWriteArrayList<LogLine>()
    val hooks = CopyOnWriteArrayList<JsonObject>()
    val backups = ConcurrentHashMap<String, ByteArray>()
    val checkpoints = CopyOnWriteArrayList<JsonObject>()
    val actions = ConcurrentHashMap<String, ActionRun>()
    @Volatile var curatorPaused = false
    @Volatile var curatorLastRun: Double? = null
    @Volatile var curatorSummary: String? = null
    @Volatile var version = "0.9.0"
    /** The release the stand-in offers as an update; null when none is newer. */
    @Volatile var latest: String? = "0.9.1"
    @Volatile var receipt: JsonObject? = null
    /** Profiles that still run their own gateway, until a migration moves them under this one. */
    val unmigrated = CopyOnWriteArrayList(listOf("default", "work"))
    /** Profiles a migration moved under this gateway, which it now serves live. */
    val served = CopyOnWriteArrayList<String>()
    val shares = CopyOnWriteArrayList<String>()

    fun log(level: String, component: String, text: String, file: String = "agent") {
        log += LogLine(file, level, component, text)
        // Warnings and errors also go to the errors file, as the gateway's log set has it.
        if (level == "WARNING" || level == "ERROR") log += LogLine("errors", level, component, text)
    }
}

private val LEVELS = listOf("DEBUG", "INFO", "WARNING", "ERROR")
private val HOOK_EVENTS = listOf("session_start", "session_end", "pre_tool_call", "post_tool_call", "agent_reply")

/** Serves the system and operations routes; returns their state to inspect. */
fun GatewayStandIn.serveOps(ops: Ops = Ops()): Ops {
    fun json(status: Int, body: String) = MockResponse.Builder().code(status).addHeader("Content-Type", "application/json").body(body).build()
    fun ok(body: JsonObject) = json(200, body.toString())
    fun fail(status: Int, detail: String) = json(status, buildJsonObject { put("detail", detail) }.toString())
    fun bodyOf(request: RecordedRequest): JsonObject? =
        runCatching { Json.parseToJsonElement(request.body?.utf8() ?: "").jsonObject }.getOrNull()

    fun memory() = buildJsonObject {
        val rt = Runtime.getRuntime()
        val used = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024)
        val total = rt.maxMemory() / (1024 * 1024)
        val share = used.toDouble() / total
        put("pressure", if (share > 0.95) "critical" else if (share > 0.8) "elevated" else "normal")
        put("last_boot_suspected_oom", false)
        put("used_mb", used)
        put("total_mb", total)
    }
    fun disk() = buildJsonObject {
        val root = File(System.getProperty("java.io.tmpdir"))
        val free = root.usableSpace / (1024 * 1024)
        val total = root.totalSpace / (1024 * 1024)
        put("pressure", if (free < 500) "critical" else if (free < 2048) "elevated" else "normal")
        put("free_mb", free)
        put("total_mb", total)
    }

    // An ops action runs at once here; its output names what it looked at in the stand-in's state.
    fun action(name: String, lines: List<String>, exitCode: Int = 0): JsonObject {
        val run = ActionRun(name, ops.gatewayPid + ops.actions.size + 1, lines, exitCode)
        ops.actions[name] = run
        routes["GET api/actions/$name/status"] = { request ->
            val n = request.url.queryParameter("lines")?.toIntOrNull() ?: run.lines.size
            ok(buildJsonObject {
                put("name", run.name)
                put("running", false)
                put("exit_code", run.exitCode)
                put("pid", run.pid)
                put("lines", JsonArray(run.lines.takeLast(n).map(::JsonPrimitive)))
            })
        }
        ops.log(if (exitCode == 0) "INFO" else "WARNING", "ops", "action $name finished with exit code $exitCode")
        return buildJsonObject {
            put("ok", exitCode == 0)
            put("name", name)
            put("pid", run.pid)
            put("message", "$name started")
            put("output", lines.joinToString("\n"))
        }
    }

    fun status() = buildJsonObject {
        put("version", ops.version)
        put("gateway_running", ops.gatewayRunning)
        put("gateway_state", if (ops.gatewayRunning) "running" else "stopped")
        if (ops.gatewayRunning) put("gateway_pid", ops.gatewayPid)
        put("active_sessions", sockets.size)
        put("memory", memory())
        put("disk", disk())
    }

    routes["GET api/status"] = { ok(status()) }
    routes["GET api/system/stats"] = {
        val os = ManagementFactory.getOperatingSystemMXBean()
        val rt = Runtime.getRuntime()
        val root = File(System.getProperty("java.io.tmpdir"))
        ok(buildJsonObject {
            val load = (os as? com.sun.management.OperatingSystemMXBean)?.cpuLoad ?: -1.0
            if (load >= 0) put("cpu_percent", load * 100)
            put("memory_percent", (rt.totalMemory() - rt.freeMemory()) * 100.0 / rt.maxMemory())
            put("disk_percent", (root.totalSpace - root.usableSpace) * 100.0 / root.totalSpace)
            put("uptime_seconds", java.time.Duration.between(ops.startedAt, Instant.now()).seconds)
            put("processes", buildJsonArray {
                if (ops.gatewayRunning) add(buildJsonObject {
                    put("pid", ops.gatewayPid)
                    put("name", "gateway")
                    put("memory_mb", (rt.totalMemory() - rt.freeMemory()) / (1024.0 * 1024.0))
                })
            })
            put("memory", memory())
            put("disk", disk())
        })
    }
    routes["GET api/portal"] = {
        ok(buildJsonObject {
            put("url", baseUrl)
            put("enabled", ops.gatewayRunning)
            put("status", if (ops.gatewayRunning) "serving" else "stopped")
        })
    }

    routes["POST api/ops/doctor"] = {
        val freeMb = disk()["free_mb"]!!.jsonPrimitive.content.toLong()
        val checks = listOf(
            Triple("gateway", if (ops.gatewayRunning) "ok" else "error", if (ops.gatewayRunning) "running as pid ${ops.gatewayPid}" else "not running"),
            Triple("disk", if (freeMb < 500) "error" else if (freeMb < 2048) "warning" else "ok", "$freeMb MB free"),
            Triple("hooks", "ok", "${ops.hooks.size} configured"),
            Triple("update", if (ops.latest != null) "warning" else "ok", ops.latest?.let { "$it available" } ?: "up to date"),
        )
        ops.log("INFO", "doctor", "doctor ran ${checks.size} checks")
        ok(buildJsonObject {
            put("ok", checks.none { it.second == "error" })
            put("checks", buildJsonArray {
                checks.forEach { (n, s, m) -> add(buildJsonObject { put("name", n); put("status", s); put("message", m) }) }
            })
            put("output", checks.joinToString("\n") { "${it.first}: ${it.second} (${it.third})" })
        })
    }
    routes["POST api/ops/security-audit"] = {
        val open = ops.hooks.filter { it["command"]!!.jsonPrimitive.content.contains("curl") }
        ok(action("security-audit", listOf("hooks checked: ${ops.hooks.size}") + open.map { "hook runs a network command: ${it["command"]!!.jsonPrimitive.content}" }, if (open.isEmpty()) 0 else 1))
    }
    routes["POST api/ops/config-migrate"] = { ok(action("config-migrate", listOf("config at version ${ops.version}: nothing to migrate"))) }
    routes["POST api/ops/prompt-size"] = {
        ok(action("prompt-size", listOf("hooks: ${ops.hooks.sumOf { it.toString().length }} chars", "log lines: ${ops.log.size}")))
    }
    routes["POST api/ops/dump"] = { ok(action("dump", listOf(status().toString()))) }
    routes["POST api/ops/backup"] = { request ->
        val body = bodyOf(request) ?: JsonObject(emptyMap())
        val quick = body["quick"]?.jsonPrimitive?.booleanOrNull ?: false
        val label = body["label"]?.jsonPrimitive?.contentOrNull
        val name = "backup-${ops.backups.size + 1}${label?.let { "-$it" } ?: ""}${if (quick) "-quick" else ""}.zip"
        // The archive holds what the stand-in keeps: its hooks and checkpoints.
        val content = buildJsonObject { put("hooks", JsonArray(ops.hooks)); put("checkpoints", JsonArray(ops.checkpoints)) }.toString()
        ops.backups[name] = content.toByteArray()
        ops.checkpoints += buildJsonObject {
            put("id", "cp${ops.checkpoints.size + 1}")
            put("path", name)
            put("created_at", System.currentTimeMillis() / 1000.0)
            put("size_bytes", content.length.toLong())
        }
        ok(action("backup", listOf("wrote $name (${content.length} bytes)")))
    }
    routes["GET api/ops/checkpoints"] = {
        ok(buildJsonObject {
            put("checkpoints", JsonArray(ops.checkpoints))
            put("total_size_bytes", ops.checkpoints.sumOf { it["size_bytes"]!!.jsonPrimitive.content.toLong() })
            put("backups", JsonArray(ops.backups.keys.sorted().map(::JsonPrimitive)))
        })
    }
    routes["POST api/ops/checkpoints/prune"] = {
        // Pruning keeps the newest checkpoint.
        val pruned = (ops.checkpoints.size - 1).coerceAtLeast(0)
        repeat(pruned) { ops.checkpoints.removeAt(0) }
        ok(action("checkpoints-prune", listOf("pruned $pruned checkpoints")))
    }
    routes["GET api/ops/backup/download"] = { request ->
        val archive = request.url.queryParameter("archive")
        val bytes = archive?.let { ops.backups[it] }
        if (bytes == null) fail(404, "no such archive: $archive")
        else MockResponse.Builder().code(200).addHeader("Content-Type", "application/zip").body(Buffer().write(bytes)).build()
    }
    // An imported archive (a backup of this stand-in) brings its hooks back: with force they replace the held ones, else the missing ones are added.
    routes["POST api/ops/import-upload"] = { request ->
        val boundary = request.headers["Content-Type"]?.substringAfter("boundary=", "")?.trim('"').orEmpty()
        val fields = HashMap<String, ByteArray>()
        runCatching {
            MultipartReader(Buffer().write(request.body?.toByteArray() ?: ByteArray(0)), boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    part.headers["Content-Disposition"]?.let { Regex("name=\"([^\"]*)\"").find(it)?.groupValues?.get(1) }?.let { fields[it] = part.body.readByteArray() }
                }
            }
        }
        val hooks = runCatching { Json.parseToJsonElement(fields.getValue("file").decodeToString()).jsonObject.getValue("hooks") as JsonArray }.getOrNull()
        if (hooks == null) fail(400, "Not a backup archive")
        else {
            if (fields["force"]?.decodeToString() == "true") ops.hooks.clear()
            val added = hooks.map { it.jsonObject }.filter { it !in ops.hooks }
            ops.hooks += added
            ok(action("import", listOf("imported ${added.size} hooks")))
        }
    }
    routes["POST api/ops/debug-share"] = { request ->
        val lines = bodyOf(request)?.get("lines")?.jsonPrimitive?.intOrNull ?: 200
        val text = ops.log.filter { it.file == "agent" }.takeLast(lines).joinToString("\n")
        ops.shares += text
        ok(buildJsonObject { put("ok", true); put("url", "${baseUrl}shares/${ops.shares.size}") })
    }
    routes["GET api/ops/hooks"] = {
        ok(buildJsonObject {
            put("hooks", JsonArray(ops.hooks))
            put("events", JsonArray(HOOK_EVENTS.map(::JsonPrimitive)))
        })
    }
    routes["POST api/ops/hooks"] = { request ->
        val body = bodyOf(request)
        val event = body?.get("event")?.jsonPrimitive?.contentOrNull.orEmpty()
        val command = body?.get("command")?.jsonPrimitive?.contentOrNull.orEmpty()
        when {
            event !in HOOK_EVENTS -> fail(400, "unknown hook event: $event").also { ops.log("WARNING", "hooks", "refused hook for unknown event '$event'") }
            command.isBlank() -> fail(400, "command is required").also { ops.log("WARNING", "hooks", "refused hook without command") }
            ops.hooks.any { it["event"]!!.jsonPrimitive.content == event && it["command"]!!.jsonPrimitive.content == command } ->
                fail(409, "hook already exists")
            else -> {
                ops.hooks += buildJsonObject { body!!.forEach { (k, v) -> put(k, v) }; put("source", "config") }
                ops.log("INFO", "hooks", "hook added for $event: $command")
                ok(buildJsonObject { put("ok", true); put("message", "Hook added") })
            }
        }
    }
    routes["DELETE api/ops/hooks"] = { request ->
        val body = bodyOf(request)
        val event = body?.get("event")?.jsonPrimitive?.contentOrNull
        val command = body?.get("command")?.jsonPrimitive?.contentOrNull
        val hook = ops.hooks.firstOrNull { it["event"]!!.jsonPrimitive.content == event && it["command"]!!.jsonPrimitive.content == command }
        if (hook == null) fail(404, "no such hook") else {
            ops.hooks.remove(hook)
            ops.log("INFO", "hooks", "hook removed for $event: $command")
            ok(buildJsonObject { put("ok", true); put("message", "Hook removed") })
        }
    }

    fun service(name: String, running: Boolean) = { _: RecordedRequest ->
        if (name == "stop" && !ops.gatewayRunning) fail(409, "gateway is not running")
        else if (name == "start" && ops.gatewayRunning) fail(409, "gateway is already running")
        else {
            ops.gatewayRunning = running
            if (running) {
                ops.gatewayPid += 1
                ops.startedAt = Instant.now()
            }
            ops.log("INFO", "gateway", "gateway $name (pid ${ops.gatewayPid})")
            json(200, "")
        }
    }
    routes["POST api/gateway/start"] = service("start", true)
    routes["POST api/gateway/stop"] = service("stop", false)
    routes["POST api/gateway/restart"] = service("restart", true)
    routes["GET api/gateway/migrate/plan"] = {
        ok(buildJsonObject {
            put("needed", ops.unmigrated.isNotEmpty())
            put("live_served", JsonArray(if (ops.gatewayRunning) ops.served.map(::JsonPrimitive) else emptyList()))
            put("profiles", buildJsonArray {
                ops.unmigrated.forEachIndexed { i, p -> add(buildJsonObject { put("profile", p); put("status", "own gateway"); put("port", port + 1 + i) }) }
            })
        })
    }
    routes["POST api/gateway/migrate"] = {
        val moved = ops.unmigrated.toList()
        ops.unmigrated.clear()
        ops.served += moved
        ops.log("INFO", "gateway", "migrated profiles: ${moved.joinToString()}")
        ok(buildJsonObject { put("ok", true); put("message", if (moved.isEmpty()) "Nothing to migrate" else "Migrated ${moved.size} profiles") })
    }

    routes["GET api/curator"] = {
        ok(buildJsonObject {
            put("enabled", true)
            put("paused", ops.curatorPaused)
            put("running", false)
            ops.curatorLastRun?.let { put("last_run_at", it) }
            ops.curatorSummary?.let { put("last_summary", it) }
        })
    }
    routes["POST api/curator/run"] = {
        if (ops.curatorPaused) fail(409, "curator is paused") else {
            ops.curatorLastRun = System.currentTimeMillis() / 1000.0
            ops.curatorSummary = "reviewed ${ops.checkpoints.size} checkpoints and ${ops.hooks.size} hooks"
            ok(action("curator", listOf(ops.curatorSummary!!)))
        }
    }
    routes["PUT api/curator/paused"] = { request ->
        val paused = bodyOf(request)?.get("paused")?.jsonPrimitive?.booleanOrNull
        if (paused == null) fail(400, "paused is required") else {
            ops.curatorPaused = paused
            ops.log("INFO", "curator", if (paused) "curator paused" else "curator resumed")
            ok(buildJsonObject { put("ok", true); put("message", if (paused) "Curator paused" else "Curator resumed") })
        }
    }

    routes["GET api/logs"] = { request ->
        val file = request.url.queryParameter("file") ?: "agent"
        val lines = request.url.queryParameter("lines")?.toIntOrNull() ?: 100
        val level = request.url.queryParameter("level")?.uppercase()
        val component = request.url.queryParameter("component")
        if (level != null && level !in LEVELS) fail(400, "unknown level: $level")
        else ok(buildJsonObject {
            put("file", file)
            put("lines", JsonArray(ops.log.filter {
                it.file == file &&
                    (level == null || LEVELS.indexOf(it.level) >= LEVELS.indexOf(level)) &&
                    (component == null || it.component == component)
            }.takeLast(lines).map { JsonPrimitive(it.toString()) }))
        })
    }

    routes["GET api/hermes/update/check"] = {
        ok(buildJsonObject {
            put("current_version", ops.version)
            ops.latest?.let { put("latest_version", it) }
            put("update_available", ops.latest != null)
            put("behind_by", if (ops.latest != null) 1 else 0)
            put("message", ops.latest?.let { "Version $it is available" } ?: "Up to date")
        })
    }
    routes["POST api/hermes/update"] = {
        val target = ops.latest
        if (target == null) fail(409, "already up to date") else {
            val from = ops.version
            ops.version = target
            ops.latest = null
            ops.receipt = buildJsonObject {
                put("ok", true)
                put("from_version", from)
                put("to_version", target)
                put("finished_at", Instant.now().toString())
                put("output", "updated $from -> $target")
            }
            ok(action("update", listOf("updated $from -> $target")))
        }
    }
    routes["GET api/hermes/update/receipt"] = { ops.receipt?.let { ok(it) } ?: fail(404, "no update has run") }
    ops.log("INFO", "gateway", "gateway started (pid ${ops.gatewayPid})")
    return ops
}
