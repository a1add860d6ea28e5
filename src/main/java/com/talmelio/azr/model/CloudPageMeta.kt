/*
 * Pairs an id with a name as one value compared field by field.
 */
package com.talmelio.azr.model

data class CloudPageMeta(
    val id: String,
    val name: String
)
