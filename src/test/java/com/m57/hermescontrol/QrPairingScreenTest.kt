/*
 * Drives the pairing screen of MainActivity under Robolectric, from a typed code with no gateway,
 * through a refused and then granted camera permission, to a scanned pairing link. The QR code is
 * decoded by zxing's own DecoderThread reading frames from CameraStandIn. The decoded
 * BarcodeResult is handed back to the activity as the capture activity's result. The test then
 * waits until the gateway has recorded a device and the app holds the gateway's fingerprint as the
 * pin for the link's address.
 */
package com.m57.hermescontrol

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import camera.CameraStandIn
import com.google.zxing.client.android.R as ZxingR
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureActivity
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoderThread
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import gateway.servePairing
import gateway.serveStartup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.CertificatePins

/** Pairing by scanning the QR code of the stand-in's pairing link, from the pairing screen. */
@RunWith(RobolectricTestRunner::class)
class QrPairingScreenTest : PairingScreenBase() {
    /** What zxing's capture activity does with its camera: decodes preview frames until one holds a code. */
    private fun scanWith(camera: CameraStandIn): BarcodeResult {
        // Written by the Handler's callback and read by the waitUntil condition; it stays null
        // until a decode succeeds.
        var found: BarcodeResult? = null
        // Only zxing_decode_succeeded is taken; any other message the decoder posts is ignored but
        // still marked handled by returning true.
        val results = Handler(Looper.getMainLooper()) { message ->
            if (message.what == ZxingR.id.zxing_decode_succeeded) found = message.obj as BarcodeResult
            true
        }
        // No decode hints are passed, so the decoder factory's defaults apply.
        val decoder = DecoderThread(camera, DefaultDecoderFactory().createDecoder(emptyMap<com.google.zxing.DecodeHintType, Any>()), results)
        // The decoder only looks inside this rectangle of each frame, so the code in the frames
        // must lie within 0..400 on both axes; it is set before start so the first frame is
        // already cropped.
        decoder.cropRect = Rect(0, 0, 400, 400)
        decoder.start()
        waitUntil { found != null }
        // Stopped after the first hit so no further frames are decoded into the handler.
        decoder.stop()
        // The error gives how many frames the camera handed out, which tells a code never offered
        // from one never read.
        return found ?: error("no code read in ${camera.frames} frames")
    }

    @Test
    fun scanningThePairingQrCodePairsWithTheGateway() {
        // The pairing handle is kept for its link and for the devices list checked at the end.
        val pairing = gateway.servePairing()
        gateway.serveStartup()
        val link = pairing.link(gateway.fingerprint, "10.0.0.2:${gateway.port}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(activity, "Pair with a gateway")
        // A typed code is sent with the keyboard's action too; with no link scanned before, it has no gateway.
        val field = ScreenReader.nodes(activity).first { it.config.getOrNull(SemanticsActions.OnImeAction) != null }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("abcd-efgh"))
        field.config[SemanticsActions.OnImeAction].action!!.invoke()
        ScreenReader.waitFor(activity, "This QR code is not a valid pairing code")
        // The camera is asked for first; refused, the code's own message shows.
        ScreenReader.click(activity, "Scan QR code")
        // The request code from the recorded request must be passed back so the activity can match
        // the result to its own request.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        ScreenReader.waitFor(activity, "Camera permission was denied")

        // Granted at the application level, so the next click goes straight to the capture
        // activity, as the next assertion checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        ScreenReader.click(activity, "Scan QR code")

        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, capture.intent.component?.className)
        // The frames are decoded here rather than by running CaptureActivity, and the text must
        // equal the link exactly.
        val result = scanWith(CameraStandIn(activity, CameraStandIn.qrFrame(link)))
        assertEquals(link, result.text)
        // resultIntent packs the result the way zxing's capture activity returns it, and
        // receiveResult delivers it for the intent that was started.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, CaptureManager.resultIntent(result, null))

        // Both sides are awaited: the gateway having a device does not by itself mean the screen
        // has moved on.
        waitUntil { pairing.devices.isNotEmpty() && "Pair another gateway" in ScreenReader.texts(activity) }
        // Paired, the pairing screen closes onto the landing screen of a known gateway.
        ScreenReader.waitFor(activity, "Pair another gateway")
        // Exactly one device, so neither the typed code nor the denied scan registered anything.
        assertEquals(1, pairing.devices.size)
        assertEquals(gateway.fingerprint, CertificatePins.pinFor("10.0.0.2:${gateway.port}"))
    }
}
