package com.m57.hermescontrol

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.m57.hermescontrol.theme.ThemePreference
import com.m57.hermescontrol.theme.ThemePreset
import com.m57.hermescontrol.theme.colorSchemeFor
import com.m57.hermescontrol.theme.toColorScheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.keystore.AndroidKeyStoreStandIn
import unnamed.AppHolder
import unnamed.AppInitializer
import unnamed.AppTheme
import unnamed.SessionHelper

/**
 * MainActivity shows the app's theme as the stored preference sets it: the theme preference is
 * stored, the start-up work runs again on the same files, and the screen MainActivity draws has
 * the chosen scheme's surface colour (the default preset's palette, AppTheme's, in dark mode;
 * material3's baseline light scheme in light mode, since that preset has no light palette).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThemeTest {
    private lateinit var app: HermesControlApp
    private var scope: CoroutineScope? = null

    @Before
    fun startApp() {
        app = RuntimeEnvironment.getApplication() as HermesControlApp
        runBlocking { app.startup.join() }
    }

    @After
    fun stop() {
        runBlocking { scope?.coroutineContext?.get(Job)?.cancelAndJoin() }
        AndroidKeyStoreStandIn.install()
    }

    /** Stores [theme] and runs the start-up work again, as a restart of the app would. */
    private fun storeAndRestart(theme: ThemePreference) {
        AppHolder.settings().update { it.copy(theme = theme) }
        runBlocking {
            AppHolder.settings().awaitWrites()
            app.appScope.coroutineContext[Job]!!.cancelAndJoin()
        }
        val next = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        scope = next
        runBlocking { AppInitializer(null, app, next, SessionHelper()).initialize() }
    }

    /** The colour MainActivity draws at the left edge, half way down (the Surface behind the landing screen). */
    private fun shownBackground(): Int {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(2, view.height / 2)
    }

    private fun hex(argb: Int) = String.format("#%08X", argb)

    @Test
    fun darkShowsTheDarkPalette() {
        storeAndRestart(ThemePreference.DARK)
        val dark = Color(AppTheme.THEME.palette.o.toULong()).toArgb()
        assertEquals(hex(dark), hex(shownBackground()))
    }

    @Test
    fun lightShowsTheLightScheme() {
        storeAndRestart(ThemePreference.LIGHT)
        assertEquals(hex(lightColorScheme().surface.toArgb()), hex(shownBackground()))
    }

    @Test
    @Config(qualifiers = "night")
    fun systemFollowsTheDeviceNightMode() {
        storeAndRestart(ThemePreference.SYSTEM)
        val dark = Color(AppTheme.THEME.palette.o.toULong()).toArgb()
        assertEquals(hex(dark), hex(shownBackground()))
    }
}

/** The rules the theme rests on: dynamic colours win over the preset; the palette's roles. */
@RunWith(RobolectricTestRunner::class)
class ThemeRulesTest {
    @Test
    fun dynamicColoursReplaceThePresetPalette() {
        val context = RuntimeEnvironment.getApplication()
        val dynamic = colorSchemeFor(context, true, true, ThemePreset.DEFAULT)
        assertEquals(dynamicDarkColorScheme(context).primary, dynamic.primary)
        val preset = colorSchemeFor(context, true, false, ThemePreset.DEFAULT)
        assertEquals(Color(AppTheme.THEME.palette.a.toULong()), preset.primary)
        assertNotEquals(preset.primary, dynamic.primary)
    }

    @Test
    fun thePaletteFillsTheSchemeRolesInColorSchemeFactorysOrder() {
        val scheme = AppTheme.THEME.palette.toColorScheme()
        assertEquals(Color.Black, scheme.background)
        assertEquals(Color.White, scheme.onBackground)
        // the error roles come from the palette's further colours (g, i, h, j)
        assertEquals(Color.White, scheme.error)
        assertEquals(Color.Black, scheme.onError)
        assertEquals(Color(0xFF1A1A1A), scheme.errorContainer)
        // the surface containers rise from lowest to highest
        val levels = listOf(scheme.surfaceContainerLowest, scheme.surfaceContainerLow, scheme.surfaceContainer,
            scheme.surfaceContainerHigh, scheme.surfaceContainerHighest).map { it.red }
        assertEquals(levels.sorted(), levels)
        assertNotEquals(levels.first(), levels.last())
        assertEquals(Color(0xFF808080), scheme.outline)
        assertEquals(scheme.primary, scheme.surfaceTint)
    }
}
