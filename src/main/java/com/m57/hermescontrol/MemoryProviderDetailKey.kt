/*
 * Serializable navigation key with a required name and an optional label, which defaults to null.
 */
package com.m57.hermescontrol

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data class MemoryProviderDetailKey(
    val name: String,
    val label: String? = null,
) : NavKey
