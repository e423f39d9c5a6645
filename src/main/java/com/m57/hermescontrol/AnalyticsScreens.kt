package com.m57.hermescontrol

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import unnamed.AnalyticsViewModel
import unnamed.analyticsCache

// The plainest working form of the analytics screen (AnalyticsScreen): the day window, the totals,
// and usage per day, model, skill and tool.

@Composable
fun Analytics() {
    val context = LocalContext.current.applicationContext
    val vm: AnalyticsViewModel = viewModel { AnalyticsViewModel(context.analyticsCache) }
    val state by vm.uiState.collectAsState()
    // The view model outlives the screen: each showing loads the cached window, then the gateway's.
    LaunchedEffect(Unit) { vm.reload() }
    Column(Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Analytics", style = MaterialTheme.typography.headlineSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf(7, 30, 90).forEach { days ->
                if (days == state.days) Button(onClick = { vm.reload() }) { Text("$days d") }
                else OutlinedButton(onClick = { vm.selectDays(days) }) { Text("$days d") }
            }
        }
        if (state.isLoading) Text("Loading…")
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        state.usage?.let { usage ->
            val t = usage.totals
            Text("${t.totalSessions} sessions, ${t.totalApiCalls} calls, ${t.totalInput} in / ${t.totalOutput} out tokens, ${"%.2f".format(t.totalEstimatedCost)} $")
            Text("Per day", style = MaterialTheme.typography.titleMedium)
            usage.daily.forEach { Text("${it.day}: ${it.sessions} sessions, ${it.inputTokens + it.outputTokens} tokens") }
            Text("Per model", style = MaterialTheme.typography.titleMedium)
            usage.byModel.forEach { Text("${it.model}: ${it.sessions} sessions, ${it.inputTokens + it.outputTokens} tokens, ${"%.2f".format(it.estimatedCost)} $") }
            Text("Skills", style = MaterialTheme.typography.titleMedium)
            usage.skills?.topSkills?.forEach { Text("${it.skill}: ${it.viewCount} views, ${it.manageCount} edits") }
            Text("Tools", style = MaterialTheme.typography.titleMedium)
            usage.tools.forEach { Text("${it.tool}: ${it.count} (${it.errors} errors)") }
        }
        state.models?.let { models ->
            Text("Models", style = MaterialTheme.typography.titleMedium)
            models.models.forEach { Text("${it.model} (${it.provider.orEmpty()}): ${it.sessions} sessions, ${it.apiCalls} calls, ${it.inputTokens + it.outputTokens} tokens") }
        }
    }
}
