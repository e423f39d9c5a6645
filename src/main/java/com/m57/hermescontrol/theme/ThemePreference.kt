package com.m57.hermescontrol.theme

/** The theme the user picks in Settings › Appearance: follow the system, or always light or dark. */
enum class ThemePreference {
    SYSTEM,
    LIGHT,
    DARK,
}
