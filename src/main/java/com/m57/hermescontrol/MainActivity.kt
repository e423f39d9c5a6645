package com.m57.hermescontrol

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import com.m57.hermescontrol.theme.HermesControlTheme

/**
 * The launcher activity: the app's theme around the Navigation 3 display, whose back stack opens
 * on the landing screen. Until the entry provider of ScreenContentLambda (kind 7) is in the build,
 * the display registers the screens that are, the way that entry provider does. A pairing link
 * that opens the app (`aiturk://pair?…`) goes to the pairing screen.
 */
class MainActivity : ComponentActivity() {
    /** When back was last pressed at the first screen, for the double press that exits. */
    private var backPressedAt = 0L

    private fun exitOnSecondBack() {
        val now = System.currentTimeMillis()
        if (now - backPressedAt < 2000L) {
            finish()
        } else {
            // The time is recorded only on the press that shows the toast.
            backPressedAt = now
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show()
        }
    }

    /** The session a tapped chat notification opens (its intent's extra), until the chat screen takes it. */
    private var openSessionId: String? = null

    /** The app language this activity was made in; below Android 13 it takes it itself. */
    private var madeInLanguage = "system"

    override fun attachBaseContext(newBase: Context) {
        madeInLanguage = storedAppLanguage()
        super.attachBaseContext(withAppLanguage(newBase, madeInLanguage))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openSessionId = intent?.getStringExtra(com.m57.hermescontrol.notification.ChatNotificationService.EXTRA_SESSION_ID)
        val link = intent?.dataString?.takeIf { it.startsWith("aiturk:", ignoreCase = true) }
        val app = application as HermesControlApp
        setContent {
            HermesControlTheme {
                Surface(Modifier.fillMaxSize()) { Column {
                    ConnectionStatusBar(app)
                    KeepScreenOnSetting()
                    // Below Android 13, a language the start reads from the store after this activity was made applies then.
                    LaunchedEffect(Unit) { app.startup.join(); if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && storedAppLanguage() != madeInLanguage) recreate() }
                    val start: Array<NavKey> = if (link != null) arrayOf(LandingScreen, AiturkPairScreen) else if (openSessionId != null) arrayOf(LandingScreen, ChatScreen) else arrayOf(LandingScreen)
                    val backStack = rememberNavBackStack(*start)
                    // At the first screen, back asks to be pressed again within 2 s to exit.
                    BackHandler(enabled = backStack.size == 1) { exitOnSecondBack() }
                    NavDisplay(
                        modifier = Modifier.weight(1f),
                        backStack = backStack,
                        onBack = { backStack.removeLastOrNull() },
                        entryProvider = entryProvider {
                            entry<LandingScreen> { Landing(app, { backStack.add(AiturkPairScreen) }, { backStack.add(it) }) }
                            entry<AiturkPairScreen> { AiturkPair(link, onPaired = { backStack.removeLastOrNull() }) }
                            entry<ChatScreen> { Chat(openSession = remember { openSessionId.also { openSessionId = null } }, onOpenProviders = { backStack.add(ProvidersScreen) }) }
                            entry<SessionsScreen> { Sessions(onOpen = { openSessionId = it; backStack.add(ChatScreen) }) }
                            entry<KanbanScreen> { Kanban(onOpenTask = { backStack.add(it) }) }
                            entry<KanbanTaskDetailKey> { KanbanTaskDetail(it) }
                            entry<AutomationsScreen> { Automations() }
                            entry<WebhooksScreen> { Webhooks() }
                            entry<SkillsScreen> { Skills { backStack.add(it) } }
                            entry<ToolsetDetailKey> { ToolsetDetail(it) }
                            entry<MemoryProviderDetailKey> { MemoryProviderDetail(it) }
                            entry<ProvidersScreen> { Providers() }
                            entry<KeysScreen> { Keys() }
                            entry<LogsScreen> { SystemLogs() }
                            entry<AnalyticsScreen> { Analytics() }
                            entry<SettingsHubScreen> { SettingsHub({ backStack.add(it) }) }
                            entry<SettingsConnection> { SettingsConnectionScreen() }
                            entry<SettingsAppearance> { SettingsAppearanceScreen() }
                            entry<SettingsLanguage> { SettingsLanguageScreen() }
                            entry<SettingsChat> { SettingsChatScreen() }
                            entry<SettingsBehavior> { SettingsBehaviorScreen() }
                            entry<SettingsVault> { SettingsVaultScreen() }
                            entry<SettingsAbout> { SettingsAboutScreen() }
                            entry<AchievementsScreen> { Achievements() }
                            entry<PairingScreen> { PairedDevices() }
                            entry<AuthLoginScreen> { AuthLogin() }
                            entry<ChannelsScreen> { Channels() }
                            entry<AccountConnectorsScreen> { AccountConnectors() }
                            entry<BotsScreen> { Bots() }
                            entry<GroupChatKey> { if (it.groupName.isBlank()) BotGroups({ k -> backStack.add(k) }) else GroupChat(it) }
                        },
                    )
                } }
            }
        }
    }
}
