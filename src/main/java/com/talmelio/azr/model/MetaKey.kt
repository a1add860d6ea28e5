package com.talmelio.azr.model

/**
 * All three strings are required; equality compares dataKey, metaKey and metaUrl together.
 */
data class MetaKey(
    val dataKey: String,
    val metaKey: String,
    val metaUrl: String
)
