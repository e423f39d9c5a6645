/*
 * Written for the recovery: the first commit holds the theme's colour sets (AppTheme, ColorPalette,
 * ColorSchemeFactory) but not the composable that applies them. This is that composable in its
 * plainest form.
 */
package com.m57.hermescontrol.theme

import android.content.Context
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import unnamed.AppHolder
import unnamed.AppTheme
import unnamed.ColorPalette
import unnamed.ColorSource
import unnamed.ThemeVariant

/**
 * The app's theme, as Settings › Appearance sets it (AppHolder's values, which start-up fills in
 * from the settings store): light or dark by the theme preference (SYSTEM follows the device),
 * the device's dynamic colours when they are on and the device has them (Android 12+), otherwise
 * the colour preset's palettes.
 */
@Composable
fun HermesControlTheme(content: @Composable () -> Unit) {
    val mode by AppHolder.themeMode.collectAsState()
    val dynamic by AppHolder.dynamicColor.collectAsState()
    val preset by AppHolder.accentColor.collectAsState()
    val dark = when (mode) {
        ThemePreference.SYSTEM -> isSystemInDarkTheme()
        ThemePreference.LIGHT -> false
        ThemePreference.DARK -> true
    }
    val context = LocalContext.current
    val colorScheme = remember(context, dark, dynamic, preset) { colorSchemeFor(context, dark, dynamic, preset) }
    MaterialTheme(colorScheme = colorScheme, content = content)
}

/** The colour scheme for a mode, the dynamic-colours setting and a preset. */
fun colorSchemeFor(context: Context, dark: Boolean, dynamic: Boolean, preset: ThemePreset): ColorScheme {
    if (dynamic && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        return if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
    }
    // A preset without a palette for this mode leaves it to material3's baseline scheme.
    return preset.colorSource().paletteFor(dark)?.toColorScheme() ?: if (dark) darkColorScheme() else lightColorScheme()
}

/** The preset's colour sets. The first commit holds one, AppTheme's, for its one preset. */
fun ThemePreset.colorSource(): ColorSource = when (this) {
    ThemePreset.DEFAULT -> AppTheme.THEME
}

/**
 * The palette of this preset for a mode, or null when it has none: a one-mode preset's palette
 * serves that mode only; a FULL preset has its light palette in palette and its dark one in
 * alternatePalette.
 */
fun ColorSource.paletteFor(dark: Boolean): ColorPalette? = when (variant) {
    ThemeVariant.DARK_ONLY -> palette.takeIf { dark }
    ThemeVariant.LIGHT_ONLY -> palette.takeIf { !dark }
    ThemeVariant.FULL -> if (dark) alternatePalette else palette
}

/**
 * The material3 scheme of a palette: the roles in the order ColorSchemeFactory (kind 0) passes
 * them. That file stays out of the build, since ColorScheme's constructor takes Color (value class)
 * parameters and so is hidden from Java; Kotlin calls it here the same way.
 */
fun ColorPalette.toColorScheme(): ColorScheme = ColorScheme(
    primary = color(a), onPrimary = color(b), primaryContainer = color(c), onPrimaryContainer = color(d),
    inversePrimary = color(N), secondary = color(e), onSecondary = color(f), secondaryContainer = color(g),
    onSecondaryContainer = color(h), tertiary = color(i), onTertiary = color(j), tertiaryContainer = color(k),
    onTertiaryContainer = color(l), background = color(m), onBackground = color(n), surface = color(o),
    onSurface = color(p), surfaceVariant = color(q), onSurfaceVariant = color(r), surfaceTint = color(a),
    inverseSurface = color(L), inverseOnSurface = color(M), error = color(R.g), onError = color(R.i),
    errorContainer = color(R.h), onErrorContainer = color(R.j), outline = color(O), outlineVariant = color(P),
    scrim = color(Q), surfaceBright = color(t), surfaceDim = color(s), surfaceContainer = color(I),
    surfaceContainerHigh = color(J), surfaceContainerHighest = color(K), surfaceContainerLow = color(H),
    surfaceContainerLowest = color(G), primaryFixed = color(u), primaryFixedDim = color(v),
    onPrimaryFixed = color(w), onPrimaryFixedVariant = color(x), secondaryFixed = color(y),
    secondaryFixedDim = color(z), onSecondaryFixed = color(A), onSecondaryFixedVariant = color(B),
    tertiaryFixed = color(C), tertiaryFixedDim = color(D), onTertiaryFixed = color(E),
    onTertiaryFixedVariant = color(F),
)

/** A packed Color value as the palettes hold it. */
private fun color(packed: Long): Color = Color(packed.toULong())
