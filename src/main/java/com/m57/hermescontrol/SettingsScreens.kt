/*
 * Builds the settings hub and each settings section as composables that read one state flow
 * (SettingsViewModel, VaultViewModel or UpdateViewModel) and send every edit back to it as a call.
 * Send-on-enter, haptic feedback and keep-screen-on are read from flows on AppHolder, so the
 * composer helper and the screen-on effect can follow them outside these screens. A language
 * change takes one of two paths. From Android 13 it sets the platform's per-app locales. Below 13
 * it recreates the activity, whose base context withAppLanguage then rewraps. SettingsColumn,
 * HubEntry, Toggle and Choice give every section the same scrolling layout and rows.
 */
package com.m57.hermescontrol

import android.app.Activity
import android.app.LocaleManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.compose.rememberLauncherForActivityResult
import android.content.pm.PackageManager
import android.Manifest
import android.os.LocaleList
import android.view.WindowManager
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.NavKey
import com.m57.hermescontrol.data.model.BusySendMode
import kotlinx.serialization.Serializable
import com.m57.hermescontrol.theme.ThemePreference
import com.m57.hermescontrol.theme.ThemePreset
import online.turkservis.aiturk.mobil.R
import java.io.File
import kotlinx.coroutines.launch
import unnamed.AppHolder
import unnamed.GitHubReleaseClient
import unnamed.ServerEntry
import unnamed.UpdateAvailable
import unnamed.UpdateViewModel
import unnamed.VaultViewModel
import unnamed.SettingsViewModel

// The plainest working forms of the settings hub and its sections, from SettingsViewModel and its
// SettingsSnapshot (the first commit's composables for them, SettingsSectionComposer and the
// hub of ScreenContentLambda kind 13, are not in the build).

/**
 * The settings hub's navigation key. The first commit shows the hub (ScreenContentLambda kind 13)
 * through a shared screen entry whose key it does not name; this key stands for it.
 */
@Serializable data object SettingsHubScreen : NavKey

/** The settings hub: one entry per section, with the summaries the first commit's hub shows. */
@Composable
fun SettingsHub(onOpen: (NavKey) -> Unit, vm: SettingsViewModel = viewModel()) {
    // Every summary comes from this snapshot, so the hub refreshes as the stored settings change.
    val s by vm.settings.collectAsState()
    SettingsColumn("Settings") {
        // The connection entry has no summary without profiles; otherwise the summary counts them.
        HubEntry(stringResource(R.string.settings_sec_connection), if (s.profiles.isEmpty()) null else stringResource(R.string.settings_summary_profiles, s.profiles.size)) { onOpen(SettingsConnection) }
        HubEntry(stringResource(R.string.screen_account_connectors), stringResource(R.string.account_connectors_summary)) { onOpen(AccountConnectorsScreen) }
        HubEntry(
            stringResource(R.string.settings_sec_appearance),
            stringResource(
                when (s.theme) {
                    // The when covers every ThemePreference entry, so adding an entry stops this
                    // from compiling until it gets a string.
                    ThemePreference.SYSTEM -> R.string.settings_summary_theme_system
                    ThemePreference.LIGHT -> R.string.settings_summary_theme_light
                    ThemePreference.DARK -> R.string.settings_summary_theme_dark
                },
            ),
        ) { onOpen(SettingsAppearance) }
        // The language summary is the stored value as it is: "system" or a tag such as "de".
        HubEntry(stringResource(R.string.settings_sec_language), s.appLanguage) { onOpen(SettingsLanguage) }
        HubEntry(stringResource(R.string.settings_sec_chat), stringResource(if (s.typingEffectEnabled) R.string.settings_summary_typing_on else R.string.settings_summary_typing_off)) { onOpen(SettingsChat) }
        // These three come from AppHolder, not the snapshot, and are collected here so the
        // behaviour summary follows them.
        val sendOnEnter by AppHolder.sendOnEnter.collectAsState()
        val haptics by AppHolder.hapticFeedback.collectAsState()
        val keepScreenOn by AppHolder.keepScreenOn.collectAsState()
        // "Off" only when send-on-enter, haptic feedback and keep-screen-on are all off.
        HubEntry(stringResource(R.string.settings_sec_behavior), stringResource(if (sendOnEnter || haptics || keepScreenOn) R.string.settings_summary_on else R.string.settings_summary_off)) { onOpen(SettingsBehavior) }
        HubEntry(stringResource(R.string.settings_sec_vault), stringResource(R.string.settings_summary_vault)) { onOpen(SettingsVault) }
        // About has no summary, so HubEntry shows only its title.
        HubEntry(stringResource(R.string.settings_sec_about), null) { onOpen(SettingsAbout) }
    }
}

/** Server address and token of the active profile, the connection test, and the profiles. */
@Composable
fun SettingsConnectionScreen(vm: SettingsViewModel = viewModel()) {
    val s by vm.settings.collectAsState()
    SettingsColumn(stringResource(R.string.settings_sec_connection)) {
        OutlinedTextField(s.serverUrl, vm::onServerUrlChange, label = { Text("Server address") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(s.token, vm::onTokenChange, label = { Text("Token") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both buttons are disabled while testing is true, so neither can start during a
            // running test.
            Button(onClick = vm::saveConnection, enabled = !s.testing) { Text("Save") }
            Button(onClick = vm::testConnection, enabled = !s.testing) { Text("Test connection") }
        }
        if (s.testing) Text("Testing…")
        s.connectionStatus?.let { Text(it) }
        if (s.saved) Text("Saved")
        Text("Profiles", style = MaterialTheme.typography.titleMedium)
        // The snapshot's profiles are cast to ServerEntry to read id, label and url. A tap on the
        // row and a tap on the radio both switch to that profile.
        @Suppress("UNCHECKED_CAST")
        (s.profiles as List<ServerEntry>).forEach { p ->
            Row(Modifier.fillMaxWidth().clickable { vm.switchProfile(p.id) }, verticalAlignment = Alignment.CenterVertically) {
                // A profile is marked active when its id equals activeProfileId. Tapping the
                // active one still calls switchProfile.
                RadioButton(selected = p.id == s.activeProfileId, onClick = { vm.switchProfile(p.id) })
                Column(Modifier.weight(1f)) {
                    Text(p.label ?: p.id)
                    Text(p.url, style = MaterialTheme.typography.bodySmall)
                }
                // Delete only makes the request. The confirmation below shows once
                // showDeleteConfirm is set and names pendingDeleteKey.
                TextButton(onClick = { vm.requestDeleteProfile(p.id) }) { Text("Delete") }
            }
        }
        if (s.showDeleteConfirm) {
            Text("Delete profile ${s.pendingDeleteKey}?")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = vm::confirmDeleteProfile) { Text("Delete") }
                TextButton(onClick = vm::cancelDeleteProfile) { Text("Cancel") }
            }
        }
        // showProfileEditor chooses between the editor fields and the Add profile button, so only
        // one of them shows at a time.
        if (s.showProfileEditor) {
            OutlinedTextField(s.nameInput, vm::onProfileNameChange, label = { Text("Profile name") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(s.urlInput, vm::onProfileUrlChange, label = { Text("Profile server address") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = vm::saveProfile) { Text("Add") }
                TextButton(onClick = vm::dismissEditor) { Text("Cancel") }
            }
        } else {
            TextButton(onClick = vm::openProfileEditor) { Text("Add profile") }
        }
    }
}

@Composable
fun SettingsAppearanceScreen(vm: SettingsViewModel = viewModel()) {
    val s by vm.settings.collectAsState()
    SettingsColumn(stringResource(R.string.settings_sec_appearance)) {
        // Labels reuse the hub's theme summary strings, so a radio label and the hub summary read
        // the same.
        ThemePreference.entries.forEach { t ->
            Choice(
                stringResource(
                    when (t) {
                        ThemePreference.SYSTEM -> R.string.settings_summary_theme_system
                        ThemePreference.LIGHT -> R.string.settings_summary_theme_light
                        ThemePreference.DARK -> R.string.settings_summary_theme_dark
                    },
                ),
                s.theme == t,
            ) { vm.onThemeChange(t) }
        }
        Toggle("Dynamic colours", s.useDynamicColors, vm::onUseDynamicColorsChange)
        Text("Colour preset", style = MaterialTheme.typography.titleMedium)
        // Presets are labelled with their enum name as it stands.
        ThemePreset.entries.forEach { p -> Choice(p.name, s.themePreset == p) { vm.onThemePresetChange(p) } }
    }
}

@Composable
fun SettingsLanguageScreen(vm: SettingsViewModel = viewModel()) {
    val s by vm.settings.collectAsState()
    val context = LocalContext.current
    // Each change both stores the tag in the view model and applies it. Below Android 13, applying
    // it recreates the activity.
    val set = { tag: String ->
        vm.onAppLanguageChange(tag)
        applyAppLanguage(context, tag)
    }
    SettingsColumn(stringResource(R.string.settings_sec_language)) {
        // Stores the literal "system", the value that applyAppLanguage and withAppLanguage treat
        // as no override.
        Choice(stringResource(R.string.settings_summary_theme_system), s.appLanguage == "system") { set("system") }
        // Keyed on the stored language, so the draft resets whenever that value changes. "system"
        // shows as an empty field.
        var draft by remember(s.appLanguage) { mutableStateOf(if (s.appLanguage == "system") "" else s.appLanguage) }
        // Leaving the screen takes a tag typed without Done too; a recreation (as set's own) does not.
        val typed by rememberUpdatedState(draft.trim().ifEmpty { "system" })
        // onDispose runs once, when the screen leaves composition. typed comes through
        // rememberUpdatedState, so the last draft is used, not the first. A draft equal to the
        // stored value, such as "fr" over "fr", stores nothing.
        DisposableEffect(Unit) { onDispose { if (typed != s.appLanguage && (context as? Activity)?.isChangingConfigurations != true) set(typed) } }
        // Done trims the draft and applies an empty field as "system": " fr " gives fr, and "  "
        // gives system.
        OutlinedTextField(
            draft,
            { draft = it },
            label = { Text(stringResource(R.string.settings_item_language)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { set(draft.trim().ifEmpty { "system" }) }),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Applies the app language ("system" or a language tag) through the platform's per-app locales.
 * Below Android 13, which has none, MainActivity takes the stored language as it is created
 * ([withAppLanguage]), so it is recreated, as the first commit's ActionCoroutine3 kind 16 does.
 */
fun applyAppLanguage(context: Context, tag: String) {
    // Below Android 13 nothing is applied here. Only an Activity context is recreated; any other
    // context makes the call do nothing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        (context as? Activity)?.recreate()
        return
    }
    // The empty list clears the per-app override, so the system language applies. Otherwise the
    // tags are parsed, so "de" gives one locale.
    val locales = if (tag == "system") LocaleList.getEmptyLocaleList() else LocaleList.forLanguageTags(tag)
    // If LocaleManager is not available, the safe call skips the assignment.
    context.getSystemService(LocaleManager::class.java)?.applicationLocales = locales
}

/** The stored app language; "system" until the settings store is open. */
fun storedAppLanguage(): String = runCatching { AppHolder.settings().current().appLanguage }.getOrDefault("system")

/** [base] in the stored app language below Android 13 (the platform applies it from 13 on); "system" leaves it as it is. */
fun withAppLanguage(base: Context, tag: String): Context {
    // From Android 13, and for "system", base is returned unchanged, so the platform locale or the
    // per-app locale applies as it is.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || tag == "system") return base
    // Copies the current configuration before setting the locales, so its other values carry over
    // and base's own configuration stays unchanged.
    return base.createConfigurationContext(Configuration(base.resources.configuration).apply { setLocales(LocaleList.forLanguageTags(tag)) })
}

@Composable
fun SettingsChatScreen(vm: SettingsViewModel = viewModel()) {
    val s by vm.settings.collectAsState()
    SettingsColumn(stringResource(R.string.settings_sec_chat)) {
        Text("While the agent is busy, a new message", style = MaterialTheme.typography.titleMedium)
        // Modes are labelled with their enum names in lower case.
        BusySendMode.entries.forEach { m -> Choice(m.name.lowercase(), s.busySendMode == m) { vm.onBusySendModeChange(m) } }
        Toggle("Typing effect", s.typingEffectEnabled, vm::onTypingEffectEnabledChange)
        Text("Typing delay: ${s.typingEffectDelayMs} ms")
        // The slider works in floats from 0 to 200, and the value is truncated to whole
        // milliseconds, so 37.8 stores 37.
        Slider(s.typingEffectDelayMs.toFloat(), { vm.onTypingEffectDelayMsChange(it.toInt()) }, valueRange = 0f..200f)
        // Two decimals in the default locale, so a scale of 1.2 reads 1.20, or 1,20 where the
        // comma is the decimal separator.
        Text("Chat font scale: ${"%.2f".format(s.chatFontScale)}")
        // The float goes to the view model as it is, within 0.8 to 1.6.
        Slider(s.chatFontScale, vm::onChatFontScaleChange, valueRange = 0.8f..1.6f)
        Toggle("Message stats", s.messageStatsEnabled, vm::onMessageStatsEnabledChange)
        Toggle("Tokens of my messages", s.userMessageTokensEnabled, vm::onUserMessageTokensChange)
        Toggle("Tokens of replies", s.assistantMessageTokensEnabled, vm::onAssistantMessageTokensChange)
        Toggle("Tokens per second", s.tokensPerSecondEnabled, vm::onTokensPerSecondChange)
        Toggle("Show model provider", s.showModelProvider, vm::onShowModelProviderChange)
    }
}

@Composable
fun SettingsBehaviorScreen(vm: SettingsViewModel = viewModel()) {
    val s by vm.settings.collectAsState()
    SettingsColumn(stringResource(R.string.settings_sec_behavior)) {
        Toggle("Reconnect automatically", s.autoReconnect, vm::onAutoReconnectChange)
        Toggle("Keep connected in background", s.keepConnectedInBackground, vm::onKeepConnectedInBackgroundChange)
        // Turning it on asks for the notification permission first (API 33+), and keeps the answer.
        val context = LocalContext.current
        // The permission result is stored as the setting, so a grant turns it on and a denial
        // leaves it off.
        val notifyPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(), vm::onNotifySessionCompletionsChange)
        // Only turning it on, on API 33 or higher, without POST_NOTIFICATIONS granted goes through
        // the request. Turning it off, older versions and an existing grant store the value
        // directly.
        Toggle("Notify when a session completes", s.notifySessionCompletions) { on ->
            if (on && Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) notifyPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            else vm.onNotifySessionCompletionsChange(on)
        }
        Toggle("Restore last session", s.restoreLastSession, vm::onRestoreLastSessionChange)
        // These three switches read the AppHolder flows that the hub summary and composerSettings
        // also use, while changes go through the view model.
        Toggle("Send on Enter", AppHolder.sendOnEnter.collectAsState().value, vm::onSendOnEnterChange)
        Toggle("Haptic feedback", AppHolder.hapticFeedback.collectAsState().value, vm::onHapticFeedbackChange)
        Toggle("Keep screen on", AppHolder.keepScreenOn.collectAsState().value, vm::onKeepScreenOnChange)
    }
}

/** Keeps the activity's screen on (FLAG_KEEP_SCREEN_ON) while the keep-screen-on setting is. */
@Composable
fun KeepScreenOnSetting() {
    // Read from AppHolder, so this effect follows the setting wherever it is composed, not only on
    // the settings screens.
    val on by AppHolder.keepScreenOn.collectAsState()
    val window = (LocalContext.current as? Activity)?.window
    // Restarts when the setting or the window changes and then adds or clears the flag to match.
    // Outside an Activity the window is null and nothing happens.
    LaunchedEffect(on, window) {
        if (on) window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) else window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

/** The chat composer as the send-on-enter and haptic settings make it: how its field reads Enter, and its send. */
class ComposerSettings(val singleLine: Boolean, val keyboardOptions: KeyboardOptions, val keyboardActions: KeyboardActions, val send: () -> Unit)

/**
 * With send-on-enter on, the field is one line and Enter (the keyboard's Send) sends; off, Enter
 * starts a new line. With haptic feedback on, a send is felt.
 */
@Composable
fun composerSettings(onSend: () -> Unit): ComposerSettings {
    /**
     * Both settings are collected here, so the returned ComposerSettings changes as soon as either
     * flow emits.
     */
    val sendOnEnter by AppHolder.sendOnEnter.collectAsState()
    val haptics by AppHolder.hapticFeedback.collectAsState()
    val feedback = LocalHapticFeedback.current
    /**
     * Adds a LongPress haptic before onSend when the setting is on. The keyboard action and the
     * returned send share this lambda, so both paths give the same feedback.
     */
    val send = {
        if (haptics) feedback.performHapticFeedback(HapticFeedbackType.LongPress)
        onSend()
    }
    /**
     * singleLine follows sendOnEnter, and the IME action shows Send only with it on. With it off,
     * ImeAction.Default leaves the keyboard's usual Enter behaviour.
     */
    return ComposerSettings(
        singleLine = sendOnEnter,
        keyboardOptions = KeyboardOptions(imeAction = if (sendOnEnter) ImeAction.Send else ImeAction.Default),
        keyboardActions = KeyboardActions(onSend = { send() }),
        send = send,
    )
}

/** The vault sources: each turned on or off, a locked one unlocked with its credential; the status card below. */
@Composable
fun SettingsVaultScreen() {
    // Requires the application object to be HermesControlApp, because the view model is built from
    // its socketManager.
    val app = LocalContext.current.applicationContext as HermesControlApp
    // The factory runs only when no VaultViewModel exists yet in this screen's store, so the
    // socket manager is bound once.
    val vm: VaultViewModel = viewModel { VaultViewModel(app.socketManager) }
    val s by vm.state.collectAsState()
    SettingsColumn(stringResource(R.string.settings_sec_vault)) {
        s.sources.forEach { source ->
            Row(Modifier.fillMaxWidth().clickable(enabled = !s.busy) { vm.toggleSource(source, !source.enabled) }, verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(source.displayName)
                    Text((if (source.locked) "Locked" else "Unlocked") + " · ${source.skillCount} skills", style = MaterialTheme.typography.bodySmall)
                }
                if (source.locked) TextButton(onClick = { vm.showUnlockDialog(source) }, enabled = !s.busy) { Text("Unlock") }
                Switch(source.enabled, { vm.toggleSource(source, it) }, enabled = !s.busy)
            }
        }
        s.status?.let { Text(it) }
        // The unlock form shows while unlockTarget is set. The password is remembered per target,
        // so choosing another source starts with an empty field.
        s.unlockTarget?.let { target ->
            var password by remember(target) { mutableStateOf("") }
            OutlinedTextField(password, { password = it }, label = { Text("Password") }, singleLine = true, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Disabled for blank passwords, which includes passwords made only of spaces.
                Button(onClick = { vm.unlock(target, password) }, enabled = password.isNotBlank()) { Text("Unlock ${target.displayName}") }
                TextButton(onClick = vm::dismissUnlockDialog) { Text("Cancel") }
            }
        }
    }
}

@Composable
fun SettingsAboutScreen() {
    val context = LocalContext.current
    // If the lookup throws, version is null and the version line is hidden.
    val version = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()
    // The factory runs only when no UpdateViewModel exists in this store, so the client and
    // version are fixed when it is first created.
    val updates: UpdateViewModel = viewModel { UpdateViewModel(GitHubReleaseClient(), version.orEmpty()) }
    val update by updates.updateState.collectAsState()
    val settings by AppHolder.settings().settings.collectAsState()
    // The update screen checks when it opens, unless a check runs or has a result (AsyncActionRunner).
    LaunchedEffect(updates) {
        val s = updates.updateState.value
        if (s.availableUpdate == null && s.error == null && !s.isChecking) updates.checkForUpdate()
    }
    SettingsColumn(stringResource(R.string.settings_sec_about)) {
        Text("Hermes Control")
        version?.let { Text("Version $it") }
        // Reads the stored setting through AppHolder but writes through setCheckForUpdates.
        Toggle("Check for updates", settings.checkForUpdates, updates::setCheckForUpdates)
        if (update.isChecking) Text("Checking for updates…")
        update.error?.let { Text(it) }
        update.availableUpdate?.let { UpdateDownload(updates, it) }
        // Hidden while a check runs, so retry cannot be started from here during a check.
        if (!update.isChecking) Button(onClick = updates::retry) { Text("Check again") }
    }
}

/** A newer release: its tag, size and notes, and its APK downloaded to the app's cache. */
@Composable
private fun UpdateDownload(updates: UpdateViewModel, update: UpdateAvailable) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null means no download yet; the text then shows progress and the result. Keyed on update, so
    // a different release starts again at null.
    var download by remember(update) { mutableStateOf<String?>(null) }
    Text("Update ${update.latestTag} available", style = MaterialTheme.typography.titleMedium)
    // A negative size is hidden.
    if (update.sizeBytes >= 0) Text("${update.sizeBytes} bytes", style = MaterialTheme.typography.bodySmall)
    if (update.releaseNotes.isNotBlank()) Text(update.releaseNotes)
    download?.let { Text(it) }
    // Enabled only before the first try and after a failure. During a download and after a success
    // the text differs, so the button stays disabled.
    Button(
        onClick = {
            download = "Downloading…"
            scope.launch {
                // The file is always cacheDir/update.apk, so each download writes to the same
                // file.
                val file = File(context.cacheDir, "update.apk")
                // Each progress callback rewrites the text with byte counts, for example
                // Downloading… 1024 of 4096 bytes.
                val done = updates.releaseClient.downloadFile(update.apkUrl, file) { written, total -> download = "Downloading… $written of $total bytes" } as Boolean
                download = if (done) "Downloaded ${file.name}" else "Download failed"
            }
        },
        enabled = download == null || download == "Download failed",
    ) { Text("Download") }
}

/**
 * The whole section scrolls as one column: the title first, then the content, spaced 8 dp apart.
 */
@Composable
private fun SettingsColumn(title: String, content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp, 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, style = MaterialTheme.typography.headlineSmall)
        content()
    }
}

@Composable
private fun HubEntry(title: String, summary: String?, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        summary?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
private fun Toggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // Both the row and the switch call onChange. The row passes the negation of checked, and the
    // switch passes its own new value.
    Row(Modifier.fillMaxWidth().clickable { onChange(!checked) }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, Modifier.weight(1f))
        Switch(checked, onChange)
    }
}

@Composable
private fun Choice(label: String, selected: Boolean, onClick: () -> Unit) {
    // The row and the radio call the same onClick, so the selected state depends only on what the
    // caller passes in.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected, onClick)
        Text(label)
    }
}
