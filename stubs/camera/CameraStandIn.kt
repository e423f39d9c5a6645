// A stand-in for the phone's camera (a device) under zxing's scanner: it hands the scanner's
// decoder thread preview frames (NV21, as a camera gives them) that show one picture, made with
// zxing's own QR encoder from a text such as the gateway stand-in's pairing link. The decoding is
// zxing's (DecoderThread, Decoder, MultiFormatReader), as on a phone. Test-only; not app code.
package camera

import android.content.Context
import android.graphics.ImageFormat
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.SourceData
import com.journeyapps.barcodescanner.camera.CameraInstance
import com.journeyapps.barcodescanner.camera.PreviewCallback

class CameraStandIn(context: Context, private val frame: SourceData) : CameraInstance(context) {
    /** Frames handed out so far. */
    @Volatile var frames = 0

    /** Each request gets the next frame from the camera's own thread, about 30 a second. */
    override fun requestPreview(callback: PreviewCallback) {
        Thread({
            Thread.sleep(33)
            frames++
            callback.onPreview(frame)
        }, "camera-stand-in").apply { isDaemon = true }.start()
    }

    override fun isOpen(): Boolean = true

    companion object {
        /** A [size]×[size] preview frame showing the QR code of [text]. */
        fun qrFrame(text: String, size: Int = 400): SourceData {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 4))
            // Luminance plane, then the chroma plane at neutral grey.
            val data = ByteArray(size * size * 3 / 2) { 128.toByte() }
            for (y in 0 until size) for (x in 0 until size) data[y * size + x] = if (matrix[x, y]) 16 else 235.toByte()
            return SourceData(data, size, size, ImageFormat.NV21, 0)
        }
    }
}
