package unnamed

import com.m57.hermescontrol.data.model.BusySendMode
import com.m57.hermescontrol.theme.ThemePreference
import com.m57.hermescontrol.theme.ThemePreset

/**
 * A settings-store update that sets one choice setting; [kind] names which one (the numbers the
 * callers pass: 12 the colour preset, 13 the busy-send mode, 14 the theme).
 */
class ObjectSettingUpdate(private val value: Any, private val kind: Int) : (AppPreferences) -> AppPreferences {
    override fun invoke(settings: AppPreferences): AppPreferences = when (kind) {
        12 -> settings.copy(themePreset = value as ThemePreset)
        13 -> settings.copy(busySendMode = value as BusySendMode)
        else -> settings.copy(theme = value as ThemePreference)
    }
}
