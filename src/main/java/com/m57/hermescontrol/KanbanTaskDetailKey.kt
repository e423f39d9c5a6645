/*
 * Serializable navigation key pairing a board slug with a task id.
 */
package com.m57.hermescontrol

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data class KanbanTaskDetailKey(
    val boardSlug: String,
    val taskId: String,
) : NavKey
