package com.m57.hermescontrol

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import com.m57.hermescontrol.theme.HermesControlTheme

/**
 * The launcher activity: the app's theme around the Navigation 3 display, whose back stack opens
 * on the landing screen. Until the entry provider of ScreenContentLambda (kind 7) is in the build,
 * the display registers the screens that are, the way that entry provider does.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            HermesControlTheme {
                Surface(Modifier.fillMaxSize()) {
                    val backStack = rememberNavBackStack(LandingScreen)
                    NavDisplay(
                        backStack = backStack,
                        onBack = { backStack.removeLastOrNull() },
                        entryProvider = entryProvider {
                            entry<LandingScreen> { Landing() }
                        },
                    )
                }
            }
        }
    }
}

/** The landing screen. */
@Composable
private fun Landing() {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Hermes Control", style = MaterialTheme.typography.headlineMedium)
    }
}
