package com.m57.hermescontrol.data.model

import kotlinx.serialization.Serializable

/**
 * Config schema response.
 * Contains field schemas and category ordering.
 */
@Serializable
data class ConfigSchemaResponse(
    val fields: Map<String, SchemaField>,
    val category_order: List<String>
)
