package com.m57.hermescontrol

import android.content.Intent
import android.net.Uri
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import unnamed.NetworkModule
import java.io.File
import kotlin.system.exitProcess

/**
 * The README's start command: launches MainActivity under Robolectric (the Android host here),
 * opened with the pairing link of $PAIRING_LINK when one is given (the gateway stand-in prints it;
 * its address confirmed as the user would),
 * lets it run until the landing screen shows the connection or 30 s pass, and saves a PNG of the
 * screen shown, printing its path. LAN addresses are pointed at this machine ($LAN_HOST, else
 * 127.0.0.1), where the stand-in listens; the hosted account and the release server are the ones
 * at $ACCOUNT_URL and $RELEASE_SERVER_URL (the stand-ins' addresses it prints), when given.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        NetworkModule.lanHost = System.getenv("LAN_HOST")?.takeIf { it.isNotBlank() } ?: "127.0.0.1"
        // The relay setting: a relay's channel address ($RELAY_URL, e.g. the relay stand-in's), else none.
        unnamed.ClientConfigHolder.useRelay(System.getenv("RELAY_URL")?.takeIf { it.isNotBlank() })
        System.getenv("ACCOUNT_URL")?.takeIf { it.isNotBlank() }?.let { unnamed.AuthViewModel.accountBaseUrl = it }
        System.getenv("RELEASE_SERVER_URL")?.takeIf { it.isNotBlank() }?.let { unnamed.GitHubReleaseClient.releaseServerUrl = it }
        val link = System.getenv("PAIRING_LINK")?.takeIf { it.isNotBlank() }
        val intent = Intent(Intent.ACTION_VIEW).setClassName("online.turkservis.aiturk.mobil", MainActivity::class.java.name)
        if (link != null) intent.data = Uri.parse(link)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller.get()
        val deadline = System.currentTimeMillis() + 30_000
        var texts: List<String>
        var confirmed = false
        do {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(100)
            texts = ScreenReader.texts(activity)
            // The link's gateway address is shown to be confirmed before it is claimed.
            if (!confirmed && "Confirm" in texts) { ScreenReader.click(activity, "Confirm"); confirmed = true }
        } while (System.currentTimeMillis() < deadline && !(link == null && texts.isNotEmpty()) && !("Connected" in texts && "Pair another gateway" in texts))
        println("Screen texts: $texts")
        val png = ScreenReader.savePng(activity, File(System.getProperty("app.screenshot", "target/screen.png")))
        println("Screen saved: " + png.absolutePath)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppLauncher::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
