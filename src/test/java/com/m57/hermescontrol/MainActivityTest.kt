/*
 * Checks MainActivity on its own: its first screen, the double back press to exit, how a chosen
 * language is applied below Android 13, and the pairing link's intent filter. The language tests
 * fake SDK_INT through reflection and restore it in finally, so later tests in the same JVM do not
 * run under the faked version. In those tests the tag goes in through the first SetText field, and
 * it is applied by the keyboard's Done action or by leaving the screen.
 */
package com.m57.hermescontrol

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import unnamed.AppHolder

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsTheFirstScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val texts = ScreenReader.texts(activity)
        assertTrue("shown: $texts", texts.contains("Hermes Control"))
    }

    @Test
    fun backAtTheFirstScreenExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // The first back press only shows a toast, and the activity keeps running.
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertFalse(activity.isFinishing)
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        // Pressed again at once, well within two seconds, so the activity finishes.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun belowAndroid13TheChosenLanguageIsAppliedByRecreatingMainActivity() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        AppHolder.setToken("known")
        // The manifest allows Android 8 (API 26), where the platform keeps no per-app language.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            ScreenReader.click(controller.get(), "Settings")
            ScreenReader.click(controller.get(), "Language")
            ScreenReader.waitFor(controller.get(), "System default")
            ScreenReader.nodes(controller.get()).first { it.config.getOrNull(SemanticsActions.SetText) != null }
                .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("tr"))
            // The keyboard's Done ends the tag.
            ScreenReader.nodes(controller.get()).first { it.config.getOrNull(SemanticsActions.OnImeAction) != null }
                .config[SemanticsActions.OnImeAction].action!!.invoke()
            ShadowLooper.idleMainLooper()
            // The activity is read again through the controller, so the language checked is that
            // of the configuration it now runs with.
            assertEquals("tr", controller.get().resources.configuration.locales[0].language)
        } finally {
            // Restores the version the tests otherwise run under.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun aLanguageTagBeingTypedIsAppliedOnlyWhenTheUserLeavesTheField() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        AppHolder.setToken("known")
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            ScreenReader.click(controller.get(), "Settings")
            ScreenReader.click(controller.get(), "Language")
            ScreenReader.waitFor(controller.get(), "System default")
            ScreenReader.nodes(controller.get()).first { it.config.getOrNull(SemanticsActions.SetText) != null }
                .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("tr"))
            ShadowLooper.idleMainLooper()
            // Typing applies nothing: the activity is not made again under the user's fingers.
            assertEquals("en", controller.get().resources.configuration.locales[0].language)
            // Leaving the screen without Done takes the tag.
            controller.get().onBackPressedDispatcher.onBackPressed()
            // The language is applied after the back press, so the test waits for it instead of
            // checking at once.
            ScreenReader.waitUntil(controller.get(), "not applied") { controller.get().resources.configuration.locales[0].language == "tr" }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun aPairingLinkOpensTheApp() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("aiturk://pair?v=1")).addCategory(Intent.CATEGORY_BROWSABLE)
        val found = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(link, 0)
        // Exactly one activity answers a browsable pair link, and it is MainActivity.
        assertEquals(listOf(MainActivity::class.java.name), found.map { it.activityInfo.name })
    }
}
