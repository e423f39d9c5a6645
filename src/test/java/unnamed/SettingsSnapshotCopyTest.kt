/*
 * Checks SettingsSnapshot.copy, which takes every field by position plus two Int masks. A set bit
 * keeps the field from the source snapshot, and a clear bit takes the argument. Positions follow
 * the constructor order of base, so keepConnectedInBackground is position 20 and connectionStatus
 * is position 9.
 */
package unnamed

import com.m57.hermescontrol.data.model.BusySendMode
import com.m57.hermescontrol.theme.ThemePreference
import com.m57.hermescontrol.theme.ThemePreset
import org.junit.Assert.assertEquals
import org.junit.Test

/** SettingsSnapshot.copy: a set mask bit keeps the old value, a clear one takes the value passed. */
class SettingsSnapshotCopyTest {
    private val base = SettingsSnapshot("https://a/", "https://a/", "t", true, true, ThemePreference.DARK, true, ThemePreset.DEFAULT,
        true, "status", true, true, BusySendMode.QUEUE, 50, 1.5f, true, false, false, false, true, false, true, listOf("p"), "id",
        "label", "tr", true, "key", "n", "https://u/", "tok", "x", true, "del", "y", true)

    @Test
    fun onlyTheUnmaskedPositionChanges() {
        // the mask setBooleanSetting uses: bit 20 clear
        val changed = SettingsSnapshot.copy(base, null, null, null, false, false, null, false, null, false, null, false, false, null, 0,
            0.0f, false, false, false, false, false, true, false, null, null, null, null, false, null, null, null, null, null, false,
            null, null, -1048577, 15)
        // -1048577 is every bit except 1 shl 20, so position 20 takes true and every other field
        // keeps base. Comparing the toString output checks all fields at once.
        assertEquals(base.toString().replace("keepConnectedInBackground=false", "keepConnectedInBackground=true"), changed.toString())
    }

    @Test
    fun theSyncMaskTakesTheSettingsAndKeepsTestAndEditor() {
        // -67107072 sets only bits 8 to 10 and 26 to 31, so positions 0 to 7 and 11 to 25 take the
        // passed values, such as serverUrl and appLanguage.
        val synced = SettingsSnapshot.copy(base, "https://b/", null, "", false, false, ThemePreference.SYSTEM, false, ThemePreset.DEFAULT,
            false, null, false, false, BusySendMode.CORRECT, 30, 1.0f, false, true, true, true, false, false, false, emptyList<Any>(),
            null, "", "system", false, null, null, null, null, null, false, null, null, -67107072, 15)
        assertEquals("https://b/", synced.serverUrl)
        // bits 8-10 are set too: a sync keeps the connection test's state
        assertEquals("status", synced.connectionStatus)
        assertEquals("system", synced.appLanguage)
        assertEquals(true, synced.showProfileEditor)
        assertEquals("https://u/", synced.urlInput)
        assertEquals("del", synced.pendingDeleteKey)
        assertEquals(true, synced.slot35)
    }
}
