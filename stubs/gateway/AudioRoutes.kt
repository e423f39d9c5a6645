// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): voice note
// transcription. `POST api/audio/transcribe` takes the recording as a data URI and transcribes it by
// a plain rule: the audio must be a 16-bit PCM WAV; each stretch of sound between silences is one
// word, written as its pitch (zero crossings per second, halved) rounded to 10 Hz, e.g. "440Hz 660Hz".
// Audio it cannot read is refused with 400. What it was sent is kept in memory.
package gateway

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** A transcription the stand-in made: the data URI's MIME type, the audio's size and the text. */
data class Transcription(val mimeType: String?, val bytes: Int, val transcript: String)

class AudioStandIn {
    val transcriptions = CopyOnWriteArrayList<Transcription>()

    companion object {
        /** The transcript of a 16-bit PCM WAV, or null when [wav] is not one. */
        fun transcribe(wav: ByteArray): String? {
            if (wav.size < 44 || String(wav, 0, 4) != "RIFF" || String(wav, 8, 4) != "WAVE") return null
            val b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
            var pos = 12
            var channels = 0
            var rate = 0
            var bits = 0
            while (pos + 8 <= wav.size) {
                val id = String(wav, pos, 4)
                val size = b.getInt(pos + 4)
                if (id == "fmt ") {
                    if (b.getShort(pos + 8).toInt() != 1) return null
                    channels = b.getShort(pos + 10).toInt()
                    rate = b.getInt(pos + 12)
                    bits = b.getShort(pos + 22).toInt()
                } else if (id == "data") {
                    if (channels < 1 || rate < 1 || bits != 16) return null
                    val end = minOf(wav.size, pos + 8 + size)
                    val samples = ShortArray((end - pos - 8) / (2 * channels)) { b.getShort(pos + 8 + it * 2 * channels) }
                    return words(samples, rate).joinToString(" ")
                }
                pos += 8 + size + (size and 1)
            }
            return null
        }

        /** The pitch of each stretch of sound, in blocks of 10 ms; a silent block ends a word. */
        private fun words(samples: ShortArray, rate: Int): List<String> {
            val block = maxOf(1, rate / 100)
            val out = ArrayList<String>()
            var crossings = 0
            var voiced = 0
            fun flush() {
                if (voiced >= 3) out += "${(crossings / 2.0 / (voiced * block / rate.toDouble()) / 10).roundToInt() * 10}Hz"
                crossings = 0
                voiced = 0
            }
            var i = 0
            while (i + block <= samples.size) {
                val loud = (i until i + block).maxOf { abs(samples[it].toInt()) } > 1000
                if (loud) {
                    for (j in maxOf(1, i) until i + block) if ((samples[j - 1] < 0) != (samples[j] < 0)) crossings++
                    voiced++
                } else flush()
                i += block
            }
            flush()
            return out
        }
    }
}

/** Serves voice note transcription; returns the stand-in to inspect. */
fun GatewayStandIn.serveAudio(): AudioStandIn {
    val audio = AudioStandIn()
    routes["POST api/audio/transcribe"] = { request ->
        val body = request.bodyJson()
        val uri = body?.text("audio").orEmpty()
        val bytes = if (uri.startsWith("data:") && uri.contains(";base64,")) {
            runCatching { Base64.getDecoder().decode(uri.substringAfter(";base64,")) }.getOrNull()
        } else null
        val transcript = bytes?.let { AudioStandIn.transcribe(it) }
        if (bytes == null) respondDetail(400, "audio must be a base64 data URI")
        else if (transcript == null) respondDetail(400, "Unsupported audio: expected a 16-bit PCM WAV")
        else {
            audio.transcriptions += Transcription(body?.text("mime_type"), bytes.size, transcript)
            respondJson(200, buildJsonObject { put("transcript", transcript) }.toString())
        }
    }
    return audio
}
