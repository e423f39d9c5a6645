// Stand-in for the microphone (a device, absent under Robolectric): a plain recorder that, in place
// of [VoiceRecorder]'s MediaRecorder, writes a short recording to the file the app gives it: a 16 kHz
// mono 16-bit PCM WAV of the tones set in [tones] (each 200 ms, 100 ms of silence after it);
// with no tones it writes nothing, as a recording released at once.
// Test-only; not app code.
package stubs.microphone

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin
import unnamed.VoiceRecorder

class MicrophoneStandIn(var tones: List<Int>) : VoiceRecorder() {
    private var file: File? = null

    override fun start(target: File) {
        file = target
    }

    override fun stop(): File? {
        val target = file ?: return null
        file = null
        // No tones: released at once, the microphone wrote nothing.
        if (tones.isNotEmpty()) target.writeBytes(wav(tones))
        return target
    }

    companion object {
        const val RATE = 16000

        fun wav(tones: List<Int>): ByteArray {
            val samples = ArrayList<Short>()
            for (hz in tones) {
                repeat(RATE / 5) { samples += (8000 * sin(2 * PI * hz * it / RATE)).toInt().toShort() }
                repeat(RATE / 10) { samples += 0 }
            }
            val b = ByteBuffer.allocate(44 + samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
            b.put("RIFF".toByteArray()).putInt(36 + samples.size * 2).put("WAVE".toByteArray())
            b.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(RATE).putInt(RATE * 2).putShort(2).putShort(16)
            b.put("data".toByteArray()).putInt(samples.size * 2)
            samples.forEach { b.putShort(it) }
            return b.array()
        }
    }
}
