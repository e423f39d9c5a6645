package com.m57.hermescontrol.theme

/**
 * The colour preset picked in Settings › Appearance. The first commit names only the default
 * preset; the others it offered are not in it.
 */
enum class ThemePreset {
    DEFAULT,
}
