package com.m57.hermescontrol

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

// Navigation 3 keys of the app's screens that take no arguments. Serializable so the saved back
// stack can restore them.

@Serializable data object LandingScreen : NavKey
@Serializable data object AuthLoginScreen : NavKey
@Serializable data object AiturkPairScreen : NavKey
@Serializable data object PairingScreen : NavKey
@Serializable data object ChatScreen : NavKey
@Serializable data object BotsScreen : NavKey
@Serializable data object ChannelsScreen : NavKey
@Serializable data object KanbanScreen : NavKey
@Serializable data object KeysScreen : NavKey
@Serializable data object LogsScreen : NavKey
@Serializable data object ProvidersScreen : NavKey
@Serializable data object SkillsScreen : NavKey
@Serializable data object AnalyticsScreen : NavKey
@Serializable data object AchievementsScreen : NavKey
@Serializable data object AccountConnectorsScreen : NavKey
@Serializable data object SettingsConnection : NavKey
@Serializable data object SettingsAppearance : NavKey
@Serializable data object SettingsLanguage : NavKey
@Serializable data object SettingsChat : NavKey
@Serializable data object SettingsBehavior : NavKey
@Serializable data object SettingsVault : NavKey
@Serializable data object SettingsAbout : NavKey
@Serializable data object SessionsScreen : NavKey
@Serializable data object AutomationsScreen : NavKey
@Serializable data object WebhooksScreen : NavKey
