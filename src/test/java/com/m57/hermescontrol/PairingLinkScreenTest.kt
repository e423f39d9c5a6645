package com.m57.hermescontrol

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.net.Uri
import gateway.servePairing
import gateway.serveStartup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A pairing link that opens the app, from the pairing screen. (A class of its own, one test: the
 * screen's effects run under the JVM's first activity; one of an earlier test in the JVM stops them.)
 */
@RunWith(RobolectricTestRunner::class)
class PairingLinkScreenTest : PairingScreenBase() {
    @Test
    fun aPairingLinkThatOpensTheAppPairsOnceItsAddressIsConfirmedAndTheLocalNetworkAllowed() {
        // A platform with a local-network permission that the app does not hold yet.
        val localNetwork = "android.permission.ACCESS_LOCAL_NETWORK"
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).addPermissionInfo(PermissionInfo().apply { name = localNetwork; packageName = "android" })
        val pairing = gateway.servePairing()
        gateway.serveStartup()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(pairing.link(gateway.fingerprint, "10.0.0.2:${gateway.port}")))
        val activity = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
        waitUntil { "Confirm" in ScreenReader.texts(activity) }
        assertTrue("10.0.0.2:${gateway.port}" in ScreenReader.texts(activity))
        assertTrue(pairing.devices.isEmpty())

        // Confirmed, the pairing is held for the local-network permission, which the screen asks for.
        ScreenReader.click(activity, "Confirm")
        waitUntil { shadowOf(activity).lastRequestedPermission != null }
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(localNetwork), asked.requestedPermissions.toList())
        assertTrue(pairing.devices.isEmpty())
        shadowOf(app).grantPermissions(localNetwork)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil { pairing.devices.isNotEmpty() && "Pair another gateway" in ScreenReader.texts(activity) }
        assertEquals(1, pairing.devices.size)

        // Paired, the pairing screen opens again clean and stays, its code and QR code within reach.
        ScreenReader.click(activity, "Pair another gateway")
        waitUntil { "Confirm" in ScreenReader.texts(activity) }
        assertTrue("shown: ${ScreenReader.texts(activity)}", "Scan QR code" in ScreenReader.texts(activity))
    }
}
