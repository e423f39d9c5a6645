package com.m57.hermescontrol

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import unnamed.AuthPhase
import unnamed.AuthViewModel
import unnamed.BillingViewModel

/**
 * The hosted-account login in its plainest form: start a login, sign in at the page it names,
 * paste the authorization code back, and see the signed-in account.
 */
@Composable
fun AuthLogin(vm: AuthViewModel = viewModel()) {
    val state by vm.state.collectAsState()
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Account", style = MaterialTheme.typography.headlineSmall)
        if (state.isLoading) Text("Loading…")
        state.error?.let {
            Text(it, color = MaterialTheme.colorScheme.error)
            TextButton(onClick = vm::dismissError) { Text("Dismiss") }
        }
        when (state.phase) {
            AuthPhase.IDLE -> Button(onClick = vm::startLogin) { Text("Sign in") }
            AuthPhase.AWAITING_CODE -> {
                state.authUrl?.let { Text("Sign in at $it") }
                state.userCode?.let { Text("Code: $it") }
                OutlinedTextField(
                    value = state.authCode,
                    onValueChange = vm::onCodeChange,
                    label = { Text("Authorization code") },
                    modifier = Modifier.fillMaxWidth(),
                )
                state.message?.let { Text(it) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = vm::submitCode) { Text("Continue") }
                    TextButton(onClick = vm::cancelLogin) { Text("Cancel") }
                }
            }
            AuthPhase.SIGNED_IN -> {
                Text("Signed in as ${state.displayName ?: state.email}")
                state.plan?.let { Text("Plan: $it") }
                Billing()
                TextButton(onClick = vm::reset) { Text("Done") }
            }
        }
    }
}

/** The signed-in account's subscription and its usage bars; a plan to preview, change to, upgrade to, or cancel at period end. */
@Composable
fun Billing(vm: BillingViewModel = viewModel()) {
    val state by vm.state.collectAsState()
    var plan by remember { mutableStateOf("") }
    state.subscription?.let { sub ->
        Text("Subscription: ${sub.subscriptionTypeId ?: "none"} (${sub.status ?: "unknown"})")
        sub.currentPeriodEnd?.let { Text(if (sub.cancelAtPeriodEnd) "Ends $it" else "Renews $it") }
        if (sub.cancelAtPeriodEnd) TextButton(onClick = vm::resume) { Text("Resume") }
        else TextButton(onClick = { vm.changePlan(sub.subscriptionTypeId ?: plan.trim(), true) }, enabled = !state.isUpdating) { Text("Cancel at period end") }
    }
    OutlinedTextField(plan, { plan = it }, Modifier.fillMaxWidth(), label = { Text("Plan") }, singleLine = true)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(onClick = { vm.previewPlan(plan.trim()) }, enabled = plan.isNotBlank() && !state.isUpdating) { Text("Preview") }
        TextButton(onClick = { vm.changePlan(plan.trim(), null) }, enabled = plan.isNotBlank() && !state.isUpdating) { Text("Change plan") }
        TextButton(onClick = { vm.upgrade(plan.trim()) }, enabled = plan.isNotBlank() && !state.isUpdating) { Text("Upgrade") }
    }
    if (state.isUpdating) Text("Updating…")
    state.preview?.let { p -> Text("Due now: ${p.amountDue ?: 0} ${p.currency.orEmpty()}" + (p.prorationDate?.let { " (from $it)" } ?: "")) }
    state.upgradeUrl?.let { Text("Pay at $it") }
    state.usageBars.forEach { bar ->
        val limit = bar.limit
        Text(if (limit != null) "${bar.label}: ${bar.used.toLong()} / ${limit.toLong()}" else "${bar.label}: ${bar.used.toLong()}")
        if (limit != null && limit > 0) {
            LinearProgressIndicator(progress = { (bar.used / limit).toFloat().coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth())
        }
    }
    state.successMessage?.let { Text(it) }
    state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
}
