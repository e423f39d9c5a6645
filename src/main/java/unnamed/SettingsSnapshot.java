/*
 * Holds the settings screen's whole state in 36 final fields: connection details, display and chat
 * options, the profile list, and the profile editor and delete dialog. The constructor takes the
 * fields in a fixed order. The static copy method reuses that order as bit positions, so a caller
 * passes new values plus two masks that pick which positions to keep. equals, hashCode and
 * toString all cover the same 36 fields. Two snapshots holding equal values therefore compare
 * equal and hash alike.
 */
package unnamed;

import com.m57.hermescontrol.data.model.BusySendMode;
import com.m57.hermescontrol.theme.ThemePreference;
import com.m57.hermescontrol.theme.ThemePreset;

import java.util.List;

/**
 * The settings screen's state, held by SettingsViewModel (the same class the other files call
 * SettingsUiState / SettingsState). Immutable; changed through {@link #copy}, which Java callers use
 * the way Kotlin's copy$default works: bit i of the masks (bits 0-31 in mask1, 32-35 in mask2)
 * set means position i keeps this snapshot's value, clear means it takes the value passed.
 */
public final class SettingsSnapshot {
   /** the address of the active gateway */
   public final String serverUrl;
   /** the parsed form of serverUrl; null when it does not parse */
   public final String serverHost;
   /** the active gateway's token; empty when none is stored */
   public final String token;
   /**
    * Position 3 in copy's masks, so mask1 bit 3 (value 8) keeps it.
    */
   public final boolean autoReconnect;
   public final boolean restoreLastSession;
   /**
    * Position 5; equals matches it with Objects.equals, so two nulls count as equal.
    */
   public final ThemePreference theme;
   public final boolean useDynamicColors;
   /**
    * Position 7, read from mask1 bit 7 (value 128) in copy.
    */
   public final ThemePreset themePreset;
   /** a connection test is running */
   public final boolean testing;
   /** the last connection test's result line */
   public final String connectionStatus;
   /** the connection settings were saved; any change clears it */
   public final boolean saved;
   public final boolean typingEffectEnabled;
   /**
    * Position 12; neither copy nor equals checks it for null, so a null here passes through both.
    */
   public final BusySendMode busySendMode;
   /**
    * Position 13; a plain int that hashCode boxes to Integer.
    */
   public final int typingEffectDelayMs;
   /**
    * Position 14; equals compares it with Float.compare, so two NaN scales count as equal while
    * 0.0f and -0.0f do not. This matches the boxed Float hash that hashCode uses.
    */
   public final float chatFontScale;
   public final boolean messageStatsEnabled;
   public final boolean userMessageTokensEnabled;
   public final boolean assistantMessageTokensEnabled;
   public final boolean tokensPerSecondEnabled;
   public final boolean showModelProvider;
   /**
    * Position 20, read from mask1 bit 20 (value 0x100000).
    */
   public final boolean keepConnectedInBackground;
   public final boolean notifySessionCompletions;
   /** the connection profiles (ServerEntry) */
   public final List profiles;
   /**
    * Position 23; compared with Objects.equals, so two null ids match.
    */
   public final String activeProfileId;
   /** label of the active profile; empty when none */
   public final String activeProfileLabel;
   /** "system" or a language tag */
   public final String appLanguage;
   /** the profile editor is open */
   public final boolean showProfileEditor;
   /** the profile being edited; null for a new one */
   public final String editingKey;
   /** profile editor: name */
   public final String nameInput;
   /** profile editor: address */
   public final String urlInput;
   /** profile editor: token */
   public final String tokenInput;
   /** position 31: the first commit only ever sets it to null */
   public final String slot31;
   /** a profile deletion waits for confirmation */
   public final boolean showDeleteConfirm;
   /** the profile whose deletion waits for confirmation */
   public final String pendingDeleteKey;
   /** position 34: the first commit only ever sets it to an empty string */
   public final String slot34;
   /** position 35: the first commit only ever sets it to false, and copy() always keeps it */
   public final boolean slot35;

   /**
    * Stores each argument as given, with no null or range checks. The parameter order is the
    * position order that copy's masks use: serverUrl 0, testing 8, busySendMode 12, profiles 22,
    * tokenInput 30, slot31 31, showDeleteConfirm 32, slot34 34, slot35 35. Adding or moving a
    * parameter shifts every later position and every caller's mask.
    */
   public SettingsSnapshot(String serverUrl, String serverHost, String token, boolean autoReconnect, boolean restoreLastSession, ThemePreference theme, boolean useDynamicColors, ThemePreset themePreset, boolean testing, String connectionStatus, boolean saved, boolean typingEffectEnabled, BusySendMode busySendMode, int typingEffectDelayMs, float chatFontScale, boolean messageStatsEnabled, boolean userMessageTokensEnabled, boolean assistantMessageTokensEnabled, boolean tokensPerSecondEnabled, boolean showModelProvider, boolean keepConnectedInBackground, boolean notifySessionCompletions, List profiles, String activeProfileId, String activeProfileLabel, String appLanguage, boolean showProfileEditor, String editingKey, String nameInput, String urlInput, String tokenInput, String slot31, boolean showDeleteConfirm, String pendingDeleteKey, String slot34, boolean slot35) {
      this.serverUrl = serverUrl;
      this.serverHost = serverHost;
      this.token = token;
      this.autoReconnect = autoReconnect;
      this.restoreLastSession = restoreLastSession;
      this.theme = theme;
      this.useDynamicColors = useDynamicColors;
      this.themePreset = themePreset;
      this.testing = testing;
      this.connectionStatus = connectionStatus;
      this.saved = saved;
      this.typingEffectEnabled = typingEffectEnabled;
      this.busySendMode = busySendMode;
      this.typingEffectDelayMs = typingEffectDelayMs;
      this.chatFontScale = chatFontScale;
      this.messageStatsEnabled = messageStatsEnabled;
      this.userMessageTokensEnabled = userMessageTokensEnabled;
      this.assistantMessageTokensEnabled = assistantMessageTokensEnabled;
      this.tokensPerSecondEnabled = tokensPerSecondEnabled;
      this.showModelProvider = showModelProvider;
      this.keepConnectedInBackground = keepConnectedInBackground;
      this.notifySessionCompletions = notifySessionCompletions;
      // Keeps the caller's list reference itself. A snapshot made by copy with mask1 bit 22 set
      // therefore shares the same list object as its source.
      this.profiles = profiles;
      this.activeProfileId = activeProfileId;
      this.activeProfileLabel = activeProfileLabel;
      this.appLanguage = appLanguage;
      this.showProfileEditor = showProfileEditor;
      this.editingKey = editingKey;
      this.nameInput = nameInput;
      this.urlInput = urlInput;
      this.tokenInput = tokenInput;
      this.slot31 = slot31;
      this.showDeleteConfirm = showDeleteConfirm;
      this.pendingDeleteKey = pendingDeleteKey;
      this.slot34 = slot34;
      this.slot35 = slot35;
   }

   /** The callers pass values for positions 0-34 only; position 35 always keeps this snapshot's value. */
   public static SettingsSnapshot copy(SettingsSnapshot s, String serverUrl, String serverHost, String token, boolean autoReconnect, boolean restoreLastSession, ThemePreference theme, boolean useDynamicColors, ThemePreset themePreset, boolean testing, String connectionStatus, boolean saved, boolean typingEffectEnabled, BusySendMode busySendMode, int typingEffectDelayMs, float chatFontScale, boolean messageStatsEnabled, boolean userMessageTokensEnabled, boolean assistantMessageTokensEnabled, boolean tokensPerSecondEnabled, boolean showModelProvider, boolean keepConnectedInBackground, boolean notifySessionCompletions, List profiles, String activeProfileId, String activeProfileLabel, String appLanguage, boolean showProfileEditor, String editingKey, String nameInput, String urlInput, String tokenInput, String slot31, boolean showDeleteConfirm, String pendingDeleteKey, String slot34, int mask1, int mask2) {
      // Each position takes the old field when its mask bit is set and the passed argument when
      // the bit is clear. Positions 0-31 read mask1 bits 0-31, positions 32-34 read mask2 bits
      // 0-2, and slot35 is always taken from s. Arguments at kept positions are ignored. Example:
      // to change only testing (position 8), pass mask1 = ~(1 << 8), i.e. 0xFFFFFEFF, and mask2 =
      // 7; every other field then comes from s. Bit 31 tests as Integer.MIN_VALUE, which is
      // nonzero, so the sign does not matter.
      return new SettingsSnapshot(
            (mask1 & (1 << 0)) != 0 ? s.serverUrl : serverUrl,
            (mask1 & (1 << 1)) != 0 ? s.serverHost : serverHost,
            (mask1 & (1 << 2)) != 0 ? s.token : token,
            (mask1 & (1 << 3)) != 0 ? s.autoReconnect : autoReconnect,
            (mask1 & (1 << 4)) != 0 ? s.restoreLastSession : restoreLastSession,
            (mask1 & (1 << 5)) != 0 ? s.theme : theme,
            (mask1 & (1 << 6)) != 0 ? s.useDynamicColors : useDynamicColors,
            (mask1 & (1 << 7)) != 0 ? s.themePreset : themePreset,
            (mask1 & (1 << 8)) != 0 ? s.testing : testing,
            (mask1 & (1 << 9)) != 0 ? s.connectionStatus : connectionStatus,
            (mask1 & (1 << 10)) != 0 ? s.saved : saved,
            (mask1 & (1 << 11)) != 0 ? s.typingEffectEnabled : typingEffectEnabled,
            (mask1 & (1 << 12)) != 0 ? s.busySendMode : busySendMode,
            (mask1 & (1 << 13)) != 0 ? s.typingEffectDelayMs : typingEffectDelayMs,
            (mask1 & (1 << 14)) != 0 ? s.chatFontScale : chatFontScale,
            (mask1 & (1 << 15)) != 0 ? s.messageStatsEnabled : messageStatsEnabled,
            (mask1 & (1 << 16)) != 0 ? s.userMessageTokensEnabled : userMessageTokensEnabled,
            (mask1 & (1 << 17)) != 0 ? s.assistantMessageTokensEnabled : assistantMessageTokensEnabled,
            (mask1 & (1 << 18)) != 0 ? s.tokensPerSecondEnabled : tokensPerSecondEnabled,
            (mask1 & (1 << 19)) != 0 ? s.showModelProvider : showModelProvider,
            (mask1 & (1 << 20)) != 0 ? s.keepConnectedInBackground : keepConnectedInBackground,
            (mask1 & (1 << 21)) != 0 ? s.notifySessionCompletions : notifySessionCompletions,
            (mask1 & (1 << 22)) != 0 ? s.profiles : profiles,
            (mask1 & (1 << 23)) != 0 ? s.activeProfileId : activeProfileId,
            (mask1 & (1 << 24)) != 0 ? s.activeProfileLabel : activeProfileLabel,
            (mask1 & (1 << 25)) != 0 ? s.appLanguage : appLanguage,
            (mask1 & (1 << 26)) != 0 ? s.showProfileEditor : showProfileEditor,
            (mask1 & (1 << 27)) != 0 ? s.editingKey : editingKey,
            (mask1 & (1 << 28)) != 0 ? s.nameInput : nameInput,
            (mask1 & (1 << 29)) != 0 ? s.urlInput : urlInput,
            (mask1 & (1 << 30)) != 0 ? s.tokenInput : tokenInput,
            (mask1 & (1 << 31)) != 0 ? s.slot31 : slot31,
            (mask2 & (1 << 0)) != 0 ? s.showDeleteConfirm : showDeleteConfirm,
            (mask2 & (1 << 1)) != 0 ? s.pendingDeleteKey : pendingDeleteKey,
            (mask2 & (1 << 2)) != 0 ? s.slot34 : slot34,
            s.slot35);
   }

   /**
    * Value equality over all 36 fields, checked in position order.
    */
   @Override
   public boolean equals(Object other) {
      // The same reference returns true before any of the field comparisons run.
      if (this == other) return true;
      // instanceof is false for null, so equals(null) returns false.
      if (!(other instanceof SettingsSnapshot)) return false;
      SettingsSnapshot o = (SettingsSnapshot) other;
      // Reference fields go through Objects.equals, so null matches only null. Booleans and the
      // int use ==, and chatFontScale uses Float.compare. The profiles list is compared with
      // List.equals, element by element in order. Any field added to the class must be added here,
      // in hashCode and in copy to keep them consistent.
      return java.util.Objects.equals(serverUrl, o.serverUrl)
            && java.util.Objects.equals(serverHost, o.serverHost)
            && java.util.Objects.equals(token, o.token)
            && autoReconnect == o.autoReconnect
            && restoreLastSession == o.restoreLastSession
            && java.util.Objects.equals(theme, o.theme)
            && useDynamicColors == o.useDynamicColors
            && java.util.Objects.equals(themePreset, o.themePreset)
            && testing == o.testing
            && java.util.Objects.equals(connectionStatus, o.connectionStatus)
            && saved == o.saved
            && typingEffectEnabled == o.typingEffectEnabled
            && java.util.Objects.equals(busySendMode, o.busySendMode)
            && typingEffectDelayMs == o.typingEffectDelayMs
            && Float.compare(chatFontScale, o.chatFontScale) == 0
            && messageStatsEnabled == o.messageStatsEnabled
            && userMessageTokensEnabled == o.userMessageTokensEnabled
            && assistantMessageTokensEnabled == o.assistantMessageTokensEnabled
            && tokensPerSecondEnabled == o.tokensPerSecondEnabled
            && showModelProvider == o.showModelProvider
            && keepConnectedInBackground == o.keepConnectedInBackground
            && notifySessionCompletions == o.notifySessionCompletions
            && java.util.Objects.equals(profiles, o.profiles)
            && java.util.Objects.equals(activeProfileId, o.activeProfileId)
            && java.util.Objects.equals(activeProfileLabel, o.activeProfileLabel)
            && java.util.Objects.equals(appLanguage, o.appLanguage)
            && showProfileEditor == o.showProfileEditor
            && java.util.Objects.equals(editingKey, o.editingKey)
            && java.util.Objects.equals(nameInput, o.nameInput)
            && java.util.Objects.equals(urlInput, o.urlInput)
            && java.util.Objects.equals(tokenInput, o.tokenInput)
            && java.util.Objects.equals(slot31, o.slot31)
            && showDeleteConfirm == o.showDeleteConfirm
            && java.util.Objects.equals(pendingDeleteKey, o.pendingDeleteKey)
            && java.util.Objects.equals(slot34, o.slot34)
            && slot35 == o.slot35;
   }

   /**
    * Must stay consistent with equals, so that snapshots equals calls equal get equal hashes.
    */
   @Override
   public int hashCode() {
      // Boxes every field into an array and lets Arrays.hashCode fold them as 31*h + element hash,
      // starting from 1, with null counting as 0. Booleans hash as 1231 or 1237 and the float
      // through its bit pattern, which agrees with the Float.compare test in equals. The array
      // must list the same fields that equals compares.
      return java.util.Arrays.hashCode(new Object[]{serverUrl, serverHost, token, autoReconnect, restoreLastSession, theme, useDynamicColors, themePreset, testing, connectionStatus, saved, typingEffectEnabled, busySendMode, typingEffectDelayMs, chatFontScale, messageStatsEnabled, userMessageTokensEnabled, assistantMessageTokensEnabled, tokensPerSecondEnabled, showModelProvider, keepConnectedInBackground, notifySessionCompletions, profiles, activeProfileId, activeProfileLabel, appLanguage, showProfileEditor, editingKey, nameInput, urlInput, tokenInput, slot31, showDeleteConfirm, pendingDeleteKey, slot34, slot35});
   }

   @Override
   public String toString() {
      // Builds name=value pairs for all 36 fields in position order. A null field prints as "null"
      // through string concatenation.
      return "SettingsSnapshot(" + "serverUrl=" + serverUrl + ", " + "serverHost=" + serverHost + ", " + "token=" + token + ", " + "autoReconnect=" + autoReconnect + ", " + "restoreLastSession=" + restoreLastSession + ", " + "theme=" + theme + ", " + "useDynamicColors=" + useDynamicColors + ", " + "themePreset=" + themePreset + ", " + "testing=" + testing + ", " + "connectionStatus=" + connectionStatus + ", " + "saved=" + saved + ", " + "typingEffectEnabled=" + typingEffectEnabled + ", " + "busySendMode=" + busySendMode + ", " + "typingEffectDelayMs=" + typingEffectDelayMs + ", " + "chatFontScale=" + chatFontScale + ", " + "messageStatsEnabled=" + messageStatsEnabled + ", " + "userMessageTokensEnabled=" + userMessageTokensEnabled + ", " + "assistantMessageTokensEnabled=" + assistantMessageTokensEnabled + ", " + "tokensPerSecondEnabled=" + tokensPerSecondEnabled + ", " + "showModelProvider=" + showModelProvider + ", " + "keepConnectedInBackground=" + keepConnectedInBackground + ", " + "notifySessionCompletions=" + notifySessionCompletions + ", " + "profiles=" + profiles + ", " + "activeProfileId=" + activeProfileId + ", " + "activeProfileLabel=" + activeProfileLabel + ", " + "appLanguage=" + appLanguage + ", " + "showProfileEditor=" + showProfileEditor + ", " + "editingKey=" + editingKey + ", " + "nameInput=" + nameInput + ", " + "urlInput=" + urlInput + ", " + "tokenInput=" + tokenInput + ", " + "slot31=" + slot31 + ", " + "showDeleteConfirm=" + showDeleteConfirm + ", " + "pendingDeleteKey=" + pendingDeleteKey + ", " + "slot34=" + slot34 + ", " + "slot35=" + slot35 + ")";
   }
}
