// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the managed
// files routes `api/files…`. The file tree is kept in memory; a path is relative to the managed
// root ("" is the root) and may not climb out of it.
package gateway

import java.time.Instant
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse
import mockwebserver3.RecordedRequest
import okhttp3.MultipartReader
import okio.Buffer

/** The managed file tree: directories (with no bytes) and files, by path; the root "" is a directory. */
class ManagedFiles {
    class Node(val isDir: Boolean, @Volatile var bytes: ByteArray = ByteArray(0), @Volatile var modified: Double = Instant.now().toEpochMilli() / 1000.0)

    val nodes = ConcurrentHashMap<String, Node>().apply { put("", Node(true)) }

    fun children(dir: String): List<String> = nodes.keys.filter { it.isNotEmpty() && filesParent(it) == dir }.sorted()
}

private fun filesParent(path: String): String = path.substringBeforeLast('/', "")

/** The path normalised (no leading or trailing '/'), or null when it climbs out of the root. */
private fun filesNormalise(raw: String?): String? {
    val parts = (raw ?: "").split('/').filter { it.isNotEmpty() && it != "." }
    if (parts.any { it == ".." }) return null
    return parts.joinToString("/")
}

/** Serves the managed files routes; returns the tree to inspect. */
fun GatewayStandIn.serveFiles(): ManagedFiles {
    val files = ManagedFiles()
    fun json(status: Int, body: String) = MockResponse.Builder().code(status).addHeader("Content-Type", "application/json").body(body).build()
    fun detail(status: Int, text: String) = json(status, buildJsonObject { put("detail", text) }.toString())
    fun done(path: String) = json(200, buildJsonObject { put("ok", true); put("path", path) }.toString())

    routes["GET api/files"] = { request ->
        val path = filesNormalise(request.url.queryParameter("path"))
        val node = path?.let { files.nodes[it] }
        when {
            path == null -> detail(400, "Invalid path")
            node == null -> detail(404, "Not found: $path")
            !node.isDir -> detail(400, "Not a directory: $path")
            else -> json(200, buildJsonObject {
                put("path", path)
                put("entries", JsonArray(files.children(path).sortedBy { !files.nodes.getValue(it).isDir }.map { child ->
                    val n = files.nodes.getValue(child)
                    buildJsonObject {
                        put("name", child.substringAfterLast('/'))
                        put("path", child)
                        put("is_dir", n.isDir)
                        put("size", n.bytes.size.toLong())
                        put("modified", n.modified)
                    }
                }))
            }.toString())
        }
    }
    routes["GET api/files/read"] = { request ->
        val path = filesNormalise(request.url.queryParameter("path"))
        val node = path?.let { files.nodes[it] }
        when {
            path == null -> detail(400, "Invalid path")
            node == null -> detail(404, "Not found: $path")
            node.isDir -> detail(400, "Is a directory: $path")
            else -> {
                // Bytes that are not UTF-8 text travel as base64, marked binary.
                val text = runCatching { Charsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(node.bytes)).toString() }.getOrNull()
                json(200, buildJsonObject {
                    put("path", path)
                    put("content", text ?: Base64.getEncoder().encodeToString(node.bytes))
                    put("truncated", false)
                    put("binary", text == null)
                }.toString())
            }
        }
    }
    routes["POST api/files/mkdir"] = { request ->
        val path = filesNormalise(request.bodyJson()?.text("path"))
        when {
            path == null || path.isEmpty() -> detail(400, "Invalid path")
            files.nodes.containsKey(path) -> detail(409, "Already exists: $path")
            files.nodes[filesParent(path)]?.isDir != true -> detail(404, "No such directory: " + filesParent(path))
            else -> {
                files.nodes[path] = ManagedFiles.Node(true)
                done(path)
            }
        }
    }
    routes["DELETE api/files"] = { request ->
        val body = request.bodyJson()
        val path = filesNormalise(body?.text("path"))
        val recursive = (body?.get("recursive") as? JsonPrimitive)?.booleanOrNull ?: false
        val node = path?.let { files.nodes[it] }
        when {
            path == null || path.isEmpty() -> detail(400, "Invalid path")
            node == null -> detail(404, "Not found: $path")
            node.isDir && files.children(path).isNotEmpty() && !recursive -> detail(400, "Directory not empty: $path")
            else -> {
                files.nodes.keys.removeIf { it == path || it.startsWith("$path/") }
                done(path)
            }
        }
    }
    routes["POST api/files/upload-stream"] = { request ->
        val boundary = request.headers["Content-Type"]?.substringAfter("boundary=", "")?.trim('"').orEmpty()
        val fields = HashMap<String, ByteArray>()
        if (boundary.isNotEmpty()) {
            runCatching {
                MultipartReader(Buffer().write(request.body?.toByteArray() ?: ByteArray(0)), boundary).use { reader ->
                    while (true) {
                        val part = reader.nextPart() ?: break
                        val name = part.headers["Content-Disposition"]?.let { Regex("name=\"([^\"]*)\"").find(it)?.groupValues?.get(1) } ?: continue
                        fields[name] = part.body.readByteArray()
                    }
                }
            }
        }
        val path = filesNormalise(fields["path"]?.decodeToString())
        val overwrite = fields["overwrite"]?.decodeToString() == "true"
        val bytes = fields["file"]
        val existing = path?.let { files.nodes[it] }
        when {
            bytes == null -> detail(400, "file is required")
            path == null || path.isEmpty() -> detail(400, "Invalid path")
            files.nodes[filesParent(path)]?.isDir != true -> detail(404, "No such directory: " + filesParent(path))
            existing?.isDir == true -> detail(400, "Is a directory: $path")
            existing != null && !overwrite -> detail(409, "File already exists: $path")
            else -> {
                files.nodes[path] = ManagedFiles.Node(false, bytes)
                done(path)
            }
        }
    }
    return files
}
