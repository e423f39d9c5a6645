package unnamed

import android.media.MediaRecorder
import java.io.File

/**
 * The microphone's voice note recorder: [start] records AAC in an MPEG-4 file (the "audio/mp4"
 * that [VoiceNoteTranscriber] sends), [stop] ends it and gives the file, or null when nothing was
 * recording.
 */
open class VoiceRecorder {
    private var recorder: MediaRecorder? = null
    private var file: File? = null

    open fun start(target: File) {
        stop()?.delete()
        val r = MediaRecorder()
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setOutputFile(target.path)
            r.prepare()
            r.start()
        } catch (e: Exception) {
            r.release()
            throw e
        }
        recorder = r
        file = target
    }

    open fun stop(): File? {
        val r = recorder ?: return null
        recorder = null
        // A recording too short to hold any audio fails to stop; its file is then empty.
        runCatching { r.stop() }
        r.release()
        return file.also { file = null }
    }
}
