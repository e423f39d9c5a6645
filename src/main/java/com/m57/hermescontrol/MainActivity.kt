package com.m57.hermescontrol

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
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
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val link = intent?.dataString?.takeIf { it.startsWith("aiturk:", ignoreCase = true) }
        val app = application as HermesControlApp
        setContent {
            HermesControlTheme {
                Surface(Modifier.fillMaxSize()) {
                    val start: Array<NavKey> = if (link != null) arrayOf(LandingScreen, AiturkPairScreen) else arrayOf(LandingScreen)
                    val backStack = rememberNavBackStack(*start)
                    NavDisplay(
                        backStack = backStack,
                        onBack = { backStack.removeLastOrNull() },
                        entryProvider = entryProvider {
                            entry<LandingScreen> { Landing(app, { backStack.add(AiturkPairScreen) }, { backStack.add(it) }) }
                            entry<AiturkPairScreen> { AiturkPair(link, onPaired = { backStack.removeLastOrNull() }) }
                            entry<AutomationsScreen> { Automations() }
                            entry<WebhooksScreen> { Webhooks() }
                            entry<PairingScreen> { PairedDevices() }
                        },
                    )
                }
            }
        }
    }
}
