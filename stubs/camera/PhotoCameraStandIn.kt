// A stand-in for the phone's camera app (a device): it answers a take-picture request
// (ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT) by writing a small JPEG photo to the uri the app gave,
// through the app's content resolver (the app's FileProvider), and reports the photo taken.
// Test-only; not app code.
package camera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore

object PhotoCameraStandIn {
    /** Takes a photo for [request]: a 4×4 red JPEG written to its output uri; gives the result code. */
    fun take(activity: Activity, request: Intent): Int {
        val out: Uri = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java) ?: request.clipData?.getItemAt(0)?.uri ?: return Activity.RESULT_CANCELED
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        activity.contentResolver.openOutputStream(out)!!.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Activity.RESULT_OK
    }
}
