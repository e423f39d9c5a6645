package com.m57.hermescontrol.data.ws

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** The error member of a JSON-RPC reply: a numeric code, a message and optional data. */
@Serializable
data class JsonRpcError(
    val code: Int = 0,
    val message: String = "",
    val data: JsonElement? = null,
)
