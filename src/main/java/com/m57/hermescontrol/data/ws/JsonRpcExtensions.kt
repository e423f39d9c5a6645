@file:JvmName("JsonRpcExtensionsKt")

package com.m57.hermescontrol.data.ws

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

// Kotlin receivers for the JSON helpers of JsonRpcModelsKt.

/** Plain Java values of this element: maps, lists, strings, numbers, booleans or null. */
fun JsonElement.toAny(): Any? = JsonRpcModelsKt.toAny(this)

/** The element for a plain value; the inverse of [toAny]. */
fun Any?.toJsonElement(): JsonElement = JsonRpcModelsKt.toJsonElement(this)

/** The event's session id, top-level or inside its payload. */
fun JsonObject.eventSessionId(): String? = JsonRpcModelsKt.eventSessionId(this)
