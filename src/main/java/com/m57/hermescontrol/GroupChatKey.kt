/*
 * Serializable navigation key whose only argument is a group name.
 */
package com.m57.hermescontrol

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data class GroupChatKey(val groupName: String) : NavKey
